/*
 * Refreshes form controls after model changes: named header fields, single entry cells, or every
 * field of one entry row. Any key without a control on the view is skipped, and cell refreshes
 * also skip keys the entry does not define. It also reads the selected rows of an entry grid
 * through the client view proxy.
 */
package kd.scmc.plat.business.helper;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.scmc.plat.common.util.CommonUtils;

/**
 * @desc 单据视图操作helper
 *
 */
@Deprecated
public class BillViewHelper {
	
	/**
	 * 视图刷新，只刷新存在控件的字段
	 * @param view 单据view
	 * @param parm 刷新字段
	 */
	public static void updateView(IFormView view, String... parm){
		// Each key goes through the private updateView, so names without a control are skipped
		// silently.
		for (String s : parm) {
			updateView(view, s);
		}
	}
	
	/**
	 * 更新单据行
	 * @param view 单据view
	 * @param index 行号
	 * @param entryField 分录编码
	 */
	public static void updateViewRow(IFormView view, int index, String entryField){
		final IDataModel model = view.getModel();
		// All fields of the entry type are passed on, including fields without a control;
		// updateViewCell filters them.
		Map<String, EntityType> entities = model.getDataEntityType().getAllEntities();
		EntityType entityType = entities.get(entryField);
		Map<String, IDataEntityProperty> fields = entityType.getFields();
		for(Map.Entry<String, IDataEntityProperty> field: fields.entrySet()){
			String key = field.getKey();
			BillViewHelper.updateViewCell(view, index, entryField, key);
		}
	}
	
	/**
	 * 分录行字段刷新，只刷新存在的字段
	 * @param view 单据view
	 * @param parm 刷新字段
	 */
	public static void updateViewField(IFormView view, int index,String entryField, String... parm){
		for (String field : parm) {
			BillViewHelper.updateViewCell(view, index, entryField, field);
		}
	}
	
	/**
	 * 获取分录当前选中行
	 * @param view 单据view
	 * @param entry 分录编码
	 * @return 选中行号，view为空时返回空数组
	 */
	public static int[] getCurrentRowIndexs(IFormView view, String entry) {
		// A null view yields an empty array, so callers can loop over the result without a null
		// check.
		if(null == view) {
			return new int[0];
		}
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		return proxy.getEntryState(entry).getSelectedRows();
	}

	/**
	 * @param view  视图
	 * @param index 行号
	 * @param entryField 分录编码
	 * @param key 字段名称
	 */
	private static void updateViewCell(IFormView view, int index,String entryField, String key) {
		IDataModel model = view.getModel();
		// The cell is refreshed only when the key is a field of that entry in the model and the
		// view has a control for it; passing index limits the refresh to that row.
		if (MetaDataHelper.isExistField(model, entryField, key) && !CommonUtils.isNull(view.getControl(key))) {
			view.updateView(key, index);
		}
	}


	/**
	 * @param view  视图
	 * @param key 刷新的key值
	 */
	private static void updateView(IFormView view, String key) {
		if (!CommonUtils.isNull(view.getControl(key))) {
			view.updateView(key);
		}
	}
}
