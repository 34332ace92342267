// Stand-in for the platform: a filter value given as expression text; the project only tests for this type.
package kd.bos.orm.query;

public class QFilterValue {
}
