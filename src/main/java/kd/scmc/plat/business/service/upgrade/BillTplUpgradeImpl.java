/*
 * Upgrade service that copies the listed columns from every row of an old table into the rows with
 * the same key in a new table. Each selected row becomes a parameter array of column values
 * followed by the key, matching the UPDATE placeholders. The updates run as batches inside
 * transactions, optionally in chunks of a given size while rows are still being read.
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
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 
 * 描述：远程调用方法
 * 
 */
public class BillTplUpgradeImpl implements IUpgradeService {

	public static Log logger = LogFactory.getLog(BillTplUpgradeImpl.class);

	public UpgradeResult doUpdate(DBRoute dbRoute, UpgradeResult result, String t_old, String t_new,
			String[] fs, String f_key) {
		
		// A row count of 0 turns off chunking, so all rows go in one final batch.
		return doUpdate(dbRoute, result, t_old, t_new, fs, f_key, 0);
	}
	
	/**
	 * 更新单据模板数据，rows不为0时按rows条分批更新
	 */
	public UpgradeResult doUpdate(DBRoute dbRoute, UpgradeResult result, String t_old, String t_new,
			String[] fs, String f_key, int rows) {
		StringBuilder sql_query = new StringBuilder(" SELECT ");
		StringBuilder sql_update = new StringBuilder(" UPDATE ").append(t_new).append(" ").append(" SET ");

		for (String f : fs) {
			sql_query.append(f).append(',');
			sql_update.append(f).append("=?,"); // 修改列
		}
		sql_query.append(f_key); // 标识标识
		sql_query.append(" From ").append(t_old);
		sql_update = new StringBuilder(sql_update.substring(0, sql_update.length() - 1));
		// 按标识字段更新
		sql_update.append(" WHERE ").append(f_key).append("=?");
		// 由于sql与数据分离,所以JDBC传递参数时拼接数据
		List<Object[]> paramList = new ArrayList<Object[]>();

		// The query has no WHERE clause, so every row of the old table is copied.
		try (DataSet ds = DB.queryDataSet(this.getClass().getName(), dbRoute, sql_query.toString(), null)) {
			for (Row row : ds) {
				ArrayList<Object> params = new ArrayList<Object>();
				for (String f : fs) {
					params.add(row.get(f));
				}
				params.add(row.get(f_key)); // 标识标识
				paramList.add(params.toArray());
				//分批更新
				if(rows !=0 && paramList.size() >= rows) {
					// 启动事务
					try (TXHandle h = TX.required(this.getClass().getName())) {
						// 批量处理
						try {
							// Each full chunk is sent and cleared; with rows 100 and 250 source
							// rows, two batches of 100 run here and the last 50 run after the
							// loop.
							executeBatch(dbRoute, sql_update.toString(), paramList);

						} catch (Throwable exc) {
							// A failed chunk stops the whole upgrade, and the surrounding try
							// closes the data set as the method returns.
							h.markRollback();
							result.setSuccess(false);
							String err = "database execution failed,errorInfo" + exc.getMessage();
							result.setErrorInfo(err);
							result.setLog("database execution failed,errorMsgInfo" + exc.getMessage());
							logger.info(err);
							return result;
						}
					}
				}
			}

		} catch (Throwable t) {
			result.setSuccess(false);
			String err = "query data field failed,errorMsgInfo：" + t.getMessage();
			result.setErrorInfo(err);
			result.setLog(err);
			logger.info(err);
			return result;
		}

		logger.info("query update successful.");
		// The list is empty when the table has no rows or the row total divides evenly by the
		// chunk size, and then nothing is left to execute.
		if(paramList.isEmpty()) {
			logger.info("query update data is empty.");
			result.setSuccess(true);
			result.setLog("data update successful.");
			logger.info("data update successful.");
			return result;
		}
		
			// 启动事务
			try (TXHandle h = TX.required(this.getClass().getName())) {
				// 批量处理
				try {
					DB.executeBatch(dbRoute, sql_update.toString(), paramList);

				} catch (Throwable exc) {
					h.markRollback();
					result.setSuccess(false);
					String err = "database execution failed,errorInfo" + exc.getMessage();
					result.setErrorInfo(err);
					result.setLog("database execution failed,errorMsgInfo" + exc.getMessage());
					logger.info(err);
					return result;
				}
			}

		

		result.setSuccess(true);
		result.setLog("data update successful.");
		logger.info("data update successful.");
		return result;
	}

	// 执行后清空已提交的参数
	private void executeBatch(DBRoute dbRoute, String sql_update, List<Object[]> paramList) {
		// Clearing lets the same list collect the next chunk; it happens only when the batch call
		// returns normally.
		DB.executeBatch(dbRoute, sql_update, paramList);
		paramList.clear();
	}
}
