// Stand-in for the platform: the main-org field of an entity, with its org function.
package kd.bos.entity.property;

public class MainOrgProp extends BasedataProp {
	private String orgFunc;

	public String getOrgFunc() {
		return orgFunc;
	}

	public void setOrgFunc(String orgFunc) {
		this.orgFunc = orgFunc;
	}
}
