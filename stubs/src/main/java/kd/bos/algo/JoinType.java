// Stand-in for the platform: kind of a DataSet join.
package kd.bos.algo;

public enum JoinType {
	INNER, LEFT
}
