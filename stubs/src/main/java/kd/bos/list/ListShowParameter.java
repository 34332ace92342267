// Stand-in for the platform: the parameter a list form is opened with.
package kd.bos.list;

public class ListShowParameter {
	private final ListFilterParameter listFilterParameter = new ListFilterParameter();

	public ListFilterParameter getListFilterParameter() {
		return listFilterParameter;
	}
}
