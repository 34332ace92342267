// Stand-in for the platform: a base-data entity.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
}
