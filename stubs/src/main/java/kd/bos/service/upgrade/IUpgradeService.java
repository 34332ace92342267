// Stand-in for the platform: marker of an upgrade service the platform calls.
package kd.bos.service.upgrade;

public interface IUpgradeService {
}
