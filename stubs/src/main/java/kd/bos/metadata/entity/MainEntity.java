// Stand-in for the platform: the design metadata of a main entity.
package kd.bos.metadata.entity;

public class MainEntity {
}
