/*
 * Contract for change-bill services: it names the keys of an entry configuration and supplies
 * hooks that run around source-bill change checks, submit and save. Only getXBillEntryAndOp must
 * be implemented; every hook defaults to doing nothing.
 */
package kd.scmc.plat.business.service.changemodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IXBillChangeService {


    /**
     * These constants are keys, not values; implementations map each one to their own entry, field
     * or toolbar button name.
     */
    String ENTRY_ENTITY = "entity";
    String ENTRY_SRCID = "srcid";
    String ENTRY_CHANGETYPE = "changetype";

    String ENTRY_BTN_TOOLBAR = "entry_toolbar";
    String ENTRY_BTN_ADD = "btn_add";
    String ENTRY_BTN_DELETE = "btn_delete";
    String ENTRY_BTN_MODIFY = "btn_modify";

    /**
     * The outer key picks an entry, and the inner map pairs the key constants with concrete names.
     */
    Map<String, Map<String, String>> getXBillEntryAndOp();

    /**
     * 源单变更校验前，变更单的具体操作，比如数据准备
     * 
     * @param srcBill
     */
    default void beforeSrcBillChange(DynamicObject srcBill) {}

    /**
     * 源单变更校验后，变更单的具体操作，比如根据变更校验结果调整行
     * 
     * @param xBill
     */
    default void afterSrcBillChange(DynamicObject xBill) {}

    /**
     * 提交时-校验前
     * 
     * @param xBill
     */
    default void beforeXBillBizValid(DynamicObject xBill) {}

    /**
     * 提交时-校验后
     * 
     * @param xBill
     */
    default void afterXBillBizValid(DynamicObject xBill) {}

    /**
     * 提交时-变更逻辑前调用
     * 
     * @param xBill
     */
    default void beforeXBillSubmit(DynamicObject xBill) {}

    /**
     * 提交时-变更逻辑后调用
     * 
     * @param xBill
     */
    default void afterXBillSubmit(DynamicObject xBill) {}

    /**
     * 保存时-变更逻辑前调用
     * 
     * @param xBill
     */
    default void beforeXBillSave(DynamicObject xBill) {}

    /**
     * 保存时-变更逻辑后调用
     * 
     * @param xBill
     */
    default void afterXBillSave(DynamicObject xBill) {}
}
