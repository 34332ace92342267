// Stand-in for the platform: an entry of an entity.
package kd.bos.entity;

public class EntryType extends EntityType {
}
