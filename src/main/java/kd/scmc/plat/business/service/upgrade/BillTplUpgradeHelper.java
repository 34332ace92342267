/*
 * Copies the listed columns of the record with a given key value from an old table into the
 * same-keyed row of a new table. It selects those columns plus the key from the old table and
 * turns each row into an update parameter array. All updates then run as one batch inside a
 * transaction, and success or failure is reported through the passed result.
 */
package kd.scmc.plat.business.service.upgrade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 描述：升级远程调用方法
 *
 */
public class BillTplUpgradeHelper {
	
	public static Log logger = LogFactory.getLog(BillTplUpgradeHelper.class);

	/**
	 * 更新单据模板数据
	 */
	public static UpgradeResult doUpdate(DBRoute dbRoute, UpgradeResult result,String t_old, String t_new, String[] fs, String f_key,Object pk) {
		StringBuilder sql_query=new StringBuilder(" SELECT ");
		StringBuilder sql_update=new StringBuilder(" UPDATE ")
				.append(t_new).append(" ").append(" SET ");
		
		
		for (String f : fs) {
			sql_query.append(f).append(',');
			sql_update.append(f).append("=?,");  //修改列
		}
		sql_query.append(f_key); 
		sql_query.append(" From ").append(t_old);
		sql_query.append(" WHERE ").append(f_key).append("=?");
		// Drops the trailing comma; with fs {a,b} and key id the statements read SELECT a,b,id
		// From old WHERE id=? and UPDATE new SET a=?,b=? WHERE id=?.
		sql_update=new StringBuilder(sql_update.substring(0, sql_update.length()-1));
		//按标识字段更新
		sql_update.append(" WHERE ")
		        .append(f_key).append("=?");
		
		//由于sql与数据分离,所以JDBC传递参数时拼接数据
		List<Object[]> paramList=new ArrayList<Object[]>();
		
		try (DataSet ds=DB.queryDataSet("BillTplUpgradeHelper", dbRoute, sql_query.toString(),new Object[]{pk})) {
			for (Row row : ds) {
				ArrayList<Object> params= new ArrayList<Object>();
				for (String f : fs) {
					params.add(row.get(f));
				}
				// The key goes last to fill the WHERE placeholder after the SET values, which
				// follow the order of fs.
				params.add(row.get(f_key)); //标识标识
				paramList.add(params.toArray());
			}
			
		} catch (Throwable t) {
			// A failed query returns before any update runs.
			result.setSuccess(false);
			String err= "query data field failed,errorMsgInfo："+t.getMessage();
			result.setErrorInfo(err);
			result.setLog(err);
			logger.info(err);
			return result;
		}
		
		logger.info("query update successful.");

		// 启动事务
		try (TXHandle h = TX.required("BillTplUpgradeHelper")) {
			// 批量处理
			try {
				DB.executeBatch(dbRoute, sql_update.toString(), paramList);
			} catch (Throwable exc) {
				h.markRollback();
				result.setSuccess(false);
				String err= "database execution failed,errorInfo"+exc.getMessage();
				result.setErrorInfo(err);
				result.setLog("database execution failed,errorMsgInfo"+exc.getMessage());
				logger.info(err);
				return result;
			}
		}
		
		result.setSuccess(true);
		result.setLog("data update successful.");
		logger.info("data update successful.");
		return result;
	}
}
