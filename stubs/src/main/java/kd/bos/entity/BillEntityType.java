// Stand-in for the platform: a bill entity.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
}
