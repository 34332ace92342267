// Stand-in for the platform: a sub-entry (entry inside an entry row).
package kd.bos.entity;

public class SubEntryType extends EntryType {
}
