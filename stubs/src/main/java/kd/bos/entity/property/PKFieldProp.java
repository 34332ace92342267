// Stand-in for the platform: the (long) primary key property "id".
package kd.bos.entity.property;

public class PKFieldProp extends LongProp {
}
