/*
 * Builds a change bill from an existing source bill, driven by the enabled change model
 * (plat_changemodel) configured for the source entity, and answers later questions about that
 * model's field mappings, plugins, area conditions and validations. generateXBilll looks up the
 * model and asks the model's plugins which target entry fields hold the change type and source row
 * id. It then loads the source bill and runs the plugins' beforeSrcBillChange hooks. Next it
 * copies each mapped field into a new target object, to the header or row by row into entries and
 * sub-entries, then stamps number, status and audit fields and runs afterSrcBillChange. The
 * property getters reread the same mapping rows, found by target entity name, and tell header
 * targets from entry targets by the first segment of the dotted display path. Plugin classes are
 * resolved by name and a fresh instance is created for every call.
 */
package kd.scmc.plat.business.helper.changemodel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.validation.ConditionValidation;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.plat.business.helper.BillTypeHelper;
import kd.scmc.plat.common.consts.changemodel.ChangeTypeEnum;
import kd.scmc.plat.common.enums.BizCancelStatusEnum;
import kd.scmc.plat.common.enums.BizChangeStatusEnum;
import kd.scmc.plat.common.enums.BizValidStatusEnum;
import kd.scmc.plat.common.enums.EnableStatusEnum;
import kd.scmc.plat.common.enums.StatusEnum;
import kd.scmc.plat.common.util.CommonUtils;

/**
 * Stateless static helper; the logger is its only field, so every method can be called from any
 * thread without setup, and each one reloads model data through the cached business data service.
 */
public class ChangeModelHelper {

    /**
     * Records step timings for bill generation; every message carries the BizChangePerformance
     * prefix so the four steps can be grepped together.
     */
    private static final Log LOGGER = LogFactory.getLog(ChangeModelHelper.class);

    /**
     * Returns an enabled change model whose srcbill matches the given source entity number, or
     * null when the cached query yields nothing. If several enabled models match, it takes
     * whichever value the returned map yields first; no further tie-break is applied.
     */
    public static DynamicObject getChangeModel4SrcBill(String srcBillEntiyId) {
        QFilter qf1 = new QFilter("srcbill", "=", srcBillEntiyId);
        QFilter qf2 = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("plat_changemodel",
            new QFilter[]{qf1, qf2});
        if (!CommonUtils.isNull(map)) {
            ArrayList<DynamicObject> list = new ArrayList<>(map.values());
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Same lookup keyed by the target entity in xbill. The mapping-based property getters and both
     * validation list methods use it, so they all see the same model that generation would use for
     * that target.
     */
    public static DynamicObject getChangeModel4XBill(String xBillEntiyId) {
        QFilter qf1 = new QFilter("xbill", "=", xBillEntiyId);
        QFilter qf2 = new QFilter("enable", "=", EnableStatusEnum.ENABLE.getValue());
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("plat_changemodel",
            new QFilter[]{qf1, qf2});
        if (!CommonUtils.isNull(map)) {
            ArrayList<DynamicObject> list = new ArrayList<>(map.values());
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 变更单据生成目标单据 1.查询单据变更模型 2.查询原单据 3.变更模型关联字段赋值目标单据 4.目标单据其他字段赋值
     */
    public static DynamicObject generateXBilll(String srcBillEntiy, long srcBillId) {
        // 查询变更模型
        long beginquerycmtime = System.currentTimeMillis();
        LOGGER.info(
            "BizChangePerformance----generateXBilll:1.QueryChangeModel Begin: " + new Date(beginquerycmtime));
        // Without an enabled model nothing is loaded or generated, and the caller receives null.
        DynamicObject changeModel = ChangeModelHelper.getChangeModel4SrcBill(srcBillEntiy);
        if (changeModel == null) {
            return null;
        }
        // Resolved before the source bill is loaded. A plugin that fails here throws a
        // KDBizException out of this method, whereas the before and after hooks below only print
        // failures and go on.
        Map<String, Map<String, String>> entryAndOp = ChangeModelHelper.getXBillEntryAndOp(changeModel);
        long endquerycmtime = System.currentTimeMillis();
        LOGGER.info(
            "BizChangePerformance----generateXBilll:1.QueryChangeModelAndSrcEntryInfo Finish: " + new Date(endquerycmtime));
        LOGGER.info("BizChangePerformance----generateXBilll:1.QueryChangeModel UseTime: "
            + (endquerycmtime - beginquerycmtime) + " ms");

        // 查询原单据
        LOGGER.info("BizChangePerformance----generateXBilll:2.QuerySrcBillLoadSingle Begin: "
            + new Date(endquerycmtime));
        // A missing source bill also yields null; in that case no hook has run yet.
        DynamicObject srcBill = BusinessDataServiceHelper.loadSingle(srcBillId, srcBillEntiy);
        if (CommonUtils.isNull(srcBill)) {
            return null;
        }
        // The hook receives the same object that the mapping loop reads later, so any value a
        // plugin changes on srcBill is what gets copied into the change bill.
        ChangeModelHelper.excutePluginMethod(changeModel, "beforeSrcBillChange", srcBill);
        long endqsrctime = System.currentTimeMillis();
        LOGGER.info(
            "BizChangePerformance----generateXBilll:2.QuerySrcBillLoadSingle Finish: " + new Date(endqsrctime));
        LOGGER.info("BizChangePerformance----generateXBilll:2.QuerySrcBillLoadSingle UseTime: "
            + (endqsrctime - endquerycmtime) + " ms");

        // 按变更模型的字段映射生成目标单据
        String xbilldtstr = "";

        // The model must name a target entity with a primary key; otherwise the method returns
        // null at the end, after the before hook has already run.
        if (changeModel.getDynamicObject("xbill") != null
                && changeModel.getDynamicObject("xbill").getPkValue() != null) {
            // The target entity's primary key is its entity number string, which is then used to
            // fetch that entity's runtime metadata.
            xbilldtstr = (String)changeModel.getDynamicObject("xbill").getPkValue();
            EntityType xBillDt = MetadataServiceHelper.getDataEntityType(xbilldtstr);

            // 获取目标单据实体的明细实体 集合
            List<EntityType> xBillentryEntitys = ChangeModelHelper.getChildEntities(xBillDt);
            // 获取源单实体的明细实体 集合
            IDataEntityType srcBillET = srcBill.getDataEntityType();
            // Both lists are flattened trees with sub-entries included, so a tab name from a
            // mapping can match an entity at any depth.
            List<EntityType> srcBillentryEntitys = ChangeModelHelper.getChildEntities(srcBillET);
            // The new bill starts with empty entry collections; that emptiness is what triggers
            // row creation the first time an entry is mapped below.
            DynamicObject xBill = new DynamicObject((DynamicObjectType)xBillDt);
            DynamicObjectCollection mapplingEntitys = changeModel.getDynamicObjectCollection("mappingentity");
            long begingenXbillTime = System.currentTimeMillis();
            LOGGER.info("BizChangePerformance----generateXBill:3.xbillSetValueByMapEntry Begin: "
                + new Date(begingenXbillTime));
            // Collects names of target entries that have mapped fields but no registration in
            // entryAndOp; those fields are skipped and the names are logged once after the loop.
            Set<String> notRegistedEntryInfoSet = new HashSet<String>();
            // Each mapping row is handled on its own: any exception inside one row is logged at
            // the outer catch and processing moves to the next row, so a partially filled bill can
            // still be returned.
            for (DynamicObject mapplingEntity : mapplingEntitys) {
                try {
                    String targetFieldName = mapplingEntity.getString("targetfieldname");
                    String sourceFieldName = mapplingEntity.getString("sourcefieldname");
                    // Rows with no source field are ignored. A row whose target display name is
                    // null fails at the split below and is dropped by the outer catch.
                    if (CommonUtils.isNull(sourceFieldName)) {// 没配置源字段不处理
                        continue;
                    }
                    // Display paths have the form "tab.field"; for example "Entries.Qty" splits
                    // into ["Entries", "Qty"], and the first part is later compared with entity
                    // display names.
                    String[] targetItems = targetFieldName.split("\\.");// 页签名.字段名
                    String[] sourceItems = sourceFieldName.split("\\.");
                    // A target whose first segment equals the localized header label is copied
                    // directly on the header, using the field keys targetfield and sourcefield
                    // rather than the display names.
                    if (ResManager
                        .loadKDString("单据头", "ChangeModelHelper_0", "scmc-plat-business", new Object[0])
                        .equals(targetItems[0])) {// 单据头
                        xBill.set(mapplingEntity.getString("targetfield"),
                            srcBill.get(mapplingEntity.getString("sourcefield")));

                    } else if (targetItems.length == 2 && sourceItems.length == 2 && (!ResManager
                        .loadKDString("单据头", "ChangeModelHelper_0", "scmc-plat-business", new Object[0])
                        .equals(targetItems[0]))) {
                        // Entry targets need exactly two segments on both sides; the tab names are
                        // resolved to entity types from the flattened lists, with the first match
                        // in tree order winning.
                        EntityType xBillEntryType =
                            ChangeModelHelper.getChildEntitiesByAlias(xBillentryEntitys, targetItems[0]);
                        EntityType srcBillEntryType =
                            ChangeModelHelper.getChildEntitiesByAlias(srcBillentryEntitys, sourceItems[0]);
                        if (xBillEntryType == null || srcBillEntryType == null) {// 未匹配到明细页签
                            continue;
                        }
                        String entryTypeName = xBillEntryType.getName();
                        // Only entries registered by a plugin, or the default billentry when no
                        // plugin is enabled, can be filled, because the change type and source id
                        // field names come from that registration.
                        if (entryAndOp.get(entryTypeName) == null) {
                            notRegistedEntryInfoSet.add(entryTypeName);
                            continue;
                        }
                        // These are field keys on the target entry row; they receive the source
                        // row's primary key and the UPDATE change type when rows are created.
                        String entrychangetype = entryAndOp.get(xBillEntryType.getName()).get("changetype");
                        String entrysrcid = entryAndOp.get(xBillEntryType.getName()).get("srcid");
                        // The exact class comparison sends plain entries here and sub-entries to
                        // the next branch; an entity of any other class matches neither branch, so
                        // its mapping row is skipped.
                        if (xBillEntryType.getClass() == EntryType.class) {// 非副录
                            DynamicObjectCollection xBillEntrys =
                                xBill.getDynamicObjectCollection(xBillEntryType.getName());
                            DynamicObjectCollection srcBillEntrys =
                                srcBill.getDynamicObjectCollection(srcBillEntryType.getName());
                            if (entryAndOp.get(xBillEntryType.getName()) == null) {
                                continue;
                            }
                            // Rows are created once per entry: the first mapping row for it finds
                            // the target collection empty and adds one row per source row. With 3
                            // source rows, 3 target rows are added, each stamped with its source
                            // row's key and UPDATE; later mapping rows for the same entry only
                            // fill values.
                            if (srcBillEntrys.size() > 0 && xBillEntrys.size() == 0) {// 新增单据
                                for (int i = 0; i < srcBillEntrys.size(); i++) {
                                    DynamicObject xBillEntry = xBillEntrys.addNew();
                                    try {
                                        // A failure to stamp one row is logged and the row is kept
                                        // without those values.
                                        xBillEntry.set(entrysrcid,
                                            srcBillEntrys.get(i).getPkValue());
                                        xBillEntry.set(entrychangetype, ChangeTypeEnum.UPDATE.getValue());
                                    } catch (KDException e) {
                                        LOGGER.warn(e);
                                    }
                                }
                            }
                            // 目标单据赋值
                            for (int i = 0; i < srcBillEntrys.size(); i++) {
                                DynamicObject srcBillEntry = srcBillEntrys.get(i);
                                DynamicObject xBillEntry = xBillEntrys.get(i);

                                try {
                                    // Mappings whose target is the change type or source id field
                                    // are not copied, so the values stamped at row creation
                                    // survive.
                                    if (!mapplingEntity.getString("targetfield")
                                        .equals(entrychangetype)
                                            && !mapplingEntity.getString("targetfield").equals(entrysrcid)) {
                                        xBillEntry.set(mapplingEntity.getString("targetfield"),
                                            srcBillEntry.get(mapplingEntity.getString("sourcefield")));
                                    }
                                } catch (Exception e) {
                                    LOGGER.warn(e);
                                }

                            }
                        } else if (xBillEntryType.getClass() == SubEntryType.class) {// 副录
                            // itemEntry/subEntryEntity
                            DynamicObjectCollection xBillEntrys = xBill.getDynamicObjectCollection(
                                ((EntryType)xBillEntryType.getParent()).getName());
                            DynamicObjectCollection srcBillEntrys = srcBill.getDynamicObjectCollection(
                                ((EntryType)srcBillEntryType.getParent()).getName());
                            // 目标单据赋值
                            for (int i = 0; i < srcBillEntrys.size(); i++) {
                                DynamicObject srcBillEntry = srcBillEntrys.get(i);
                                // Parent rows on the change bill exist only if a mapping row for
                                // the parent entry was handled earlier. Otherwise get(i) fails on
                                // the empty collection and the outer catch drops this mapping row,
                                // so parent entry mappings must come before sub-entry mappings.
                                DynamicObject xBillEntry = xBillEntrys.get(i);
                                DynamicObjectCollection subSrcBillEntrys =
                                    srcBillEntry.getDynamicObjectCollection(srcBillEntryType.getName());
                                DynamicObjectCollection subXBillEntrys =
                                    xBillEntry.getDynamicObjectCollection(xBillEntryType.getName());
                                // Sub-entry rows are created lazily per parent row in the same way
                                // as entry rows, using the change type and source id names
                                // registered for the sub-entry's own name.
                                if (subSrcBillEntrys.size() > 0 && subXBillEntrys.size() == 0) {// 新增单据
                                    for (int j = 0; j < subSrcBillEntrys.size(); j++) {
                                        DynamicObject subXBillEntry = subXBillEntrys.addNew();
                                        try {
                                            subXBillEntry.set(entrysrcid,
                                                subSrcBillEntrys.get(j).getPkValue());
                                            subXBillEntry.set(entrychangetype, ChangeTypeEnum.UPDATE.getValue());
                                        } catch (Exception e) {
                                            LOGGER.warn(e);
                                        }
                                    }
                                }
                                // Sub-entry rows are paired by position within each parent row,
                                // just as entry rows are.
                                for (int j = 0; j < subSrcBillEntrys.size(); j++) {
                                    DynamicObject subSrcBillEntry = subSrcBillEntrys.get(j);
                                    DynamicObject subXBillEntry = subXBillEntrys.get(j);
                                    try {
                                        if (!mapplingEntity.getString("targetfield")
                                            .equals(entrychangetype)
                                                && !mapplingEntity.getString("targetfield").equals(entrysrcid)) {
                                            subXBillEntry.set(mapplingEntity.getString("targetfield"),
                                                subSrcBillEntry.get(mapplingEntity.getString("sourcefield")));
                                        }
                                    } catch (Exception e) {
                                        LOGGER.warn(e);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ee) {
                    // Logged and swallowed so that one bad mapping row cannot stop the remaining
                    // ones.
                    LOGGER.warn(ee);
                }
            }

            long endgenXbillTime = System.currentTimeMillis();
            // This set is logged even when it is empty, together with the plugin hint on the next
            // line.
            LOGGER.info(
                "BizChangePerformance----generateXBill:3.xbillSetValueByMapEntry, These Entrys are not registed: "
                    + notRegistedEntryInfoSet);
            LOGGER.info(
                "BizChangePerformance----generateXBill:3.xbillSetValueByMapEntry, Please check plugin!");
            LOGGER.info("BizChangePerformance----generateXBill:3.xbillSetValueByMapEntry Finish: "
                + new Date(endgenXbillTime));
            LOGGER.info("BizChangePerformance----generateXBill:3.xbillSetValueByMapEntry UseTime: "
                + (endgenXbillTime - begingenXbillTime) + " ms");

            // 设置目标单据的其他字段

            long beginGenXbillOtherTime = System.currentTimeMillis();
            LOGGER.info("BizChangePerformance----generateXBill:4.xbillSetValueXPro Begin： "
                + new Date(beginGenXbillOtherTime));
            // 单据类型及变更单据编号
            xBill.set("billtype", BillTypeHelper
                .getBillTypeByEntity(xBill.getDataEntityType().getName()));
            // The change bill number joins the source number and versions with underscores. For
            // example, billno "PO-001", version "2" and subversion "1" give "PO-001_2_1" when
            // isnotupdateversion is set and "PO-001_2" otherwise; a null part is written as
            // "null".
            if (changeModel.getBoolean("isnotupdateversion")) {
                xBill.set("changebillno", srcBill.get("billno") + "_" + srcBill.get("version") + "_"
                        + srcBill.get("subversion"));
            } else {
                xBill.set("changebillno", srcBill.get("billno") + "_" + srcBill.get("version"));
            }
            // The change bill always starts saved, not yet valid, not cancelled and unchanged,
            // with validation user and date cleared, whatever the source bill's state is.
            xBill.set("billstatus", StatusEnum.SAVE.getValue());
            xBill.set("changebizdate", new Date(System.currentTimeMillis()));
            // Primary key and entity name together link the change bill back to its source bill.
            xBill.set("sourcebillid", srcBill.getPkValue());
            xBill.set("sourcebillentity", srcBill.getDataEntityType().getName());
            xBill.set("validstatus", BizValidStatusEnum.UNVALID.getValue());
            xBill.set("valider", null);
            xBill.set("validdate", null);
            xBill.set("changecancelstatus", BizCancelStatusEnum.UNCANCEL.getValue());
            xBill.set("changestatus", BizChangeStatusEnum.UNCHANGE.getValue());
            xBill.set("validstatus", BizValidStatusEnum.UNVALID.getValue());

            // The current user is read once from cache and set as both creator and modifier.
            DynamicObject currentUserDO = BusinessDataServiceHelper.loadSingleFromCache(
                UserServiceHelper.getCurrentUserId(), "bos_user");
            // 制单人 制单日期
            xBill.set("creator", currentUserDO);
            // Each timestamp is a separate Date, so creation and modification times can differ by
            // a few milliseconds.
            xBill.set("createtime", new Date(System.currentTimeMillis()));
            // 修改人 修改日期
            xBill.set("modifier", currentUserDO);
            xBill.set("modifytime", new Date(System.currentTimeMillis()));

            // The after hook also receives the source bill, not xBill. No save happens in this
            // method; the caller gets the bill unsaved.
            ChangeModelHelper.excutePluginMethod(changeModel, "afterSrcBillChange", srcBill);

            long endGenXbillOtherTime = System.currentTimeMillis();
            LOGGER.info("BizChangePerformance----generateXBill:4.xbillSetValueByXPro Finish: "
                + new Date(endGenXbillOtherTime));
            LOGGER.info("BizChangePerformance----generateXBill:4.xbillSetValueByXPro UseTime: "
                + (endGenXbillOtherTime - beginGenXbillOtherTime) + " ms");

            return xBill;
        }
        // Reached only when the model has no usable target entity.
        return null;
    }

    /**
     * Batch form: each source bill is reloaded by entity name and primary key, which must be a
     * Long or the cast throws out of the loop. Bills that produce no change bill are skipped, and
     * null, not an empty array, is returned when none are produced.
     */
    public static DynamicObject[] generateXBilll(DynamicObject[] srcBills) {
        List<DynamicObject> xBills = new ArrayList<>();
        for (DynamicObject srcBill : srcBills) {
            DynamicObject xBill = ChangeModelHelper.generateXBilll(srcBill.getDataEntityType().getName(),
                (Long)srcBill.getPkValue());
            if (CommonUtils.isNull(xBill)) {
                continue;
            }
            xBills.add(xBill);
        }
        if (xBills.size() == 0) {
            return null;
        }
        return xBills.toArray(new DynamicObject[xBills.size()]);
    }

    /**
     * 获取指定明细（含子明细）的字段名
     */
    public static String[] getProperty4Entry(IDataEntityType dt, String entryName) {
        // Scans top-level properties. If an entry property has the requested name, its non-entry
        // fields are collected; for every other entry property, its direct sub-entries are checked
        // for the name. Only two levels are searched, and an empty array is returned when nothing
        // matches.
        DynamicPropertyCollection dynPropColl = (DynamicPropertyCollection)dt.getProperties();
        Iterator<IDataEntityProperty> it = dynPropColl.iterator();
        ArrayList<String> arPropName = new ArrayList<String>();
        while (it.hasNext()) {
            IDataEntityProperty dataEntityProp = it.next();
            if (dataEntityProp instanceof EntryProp && dataEntityProp.getName().equals(entryName)) {
                DataEntityPropertyCollection entry =
                    ((EntryProp)dataEntityProp).getDynamicCollectionItemPropertyType().getProperties();
                Iterator<IDataEntityProperty> itEntry = entry.iterator();
                while (itEntry.hasNext()) {
                    IDataEntityProperty dataEntityPropEntry = itEntry.next();
                    // Nested collections are left out, so only plain field names are returned.
                    if (!(dataEntityPropEntry instanceof EntryProp)) {
                        arPropName.add(dataEntityPropEntry.getName());
                    }
                }
            } else if (dataEntityProp instanceof EntryProp) {
                DataEntityPropertyCollection entry =
                    ((EntryProp)dataEntityProp).getDynamicCollectionItemPropertyType().getProperties();
                Iterator<IDataEntityProperty> itEntry = entry.iterator();
                while (itEntry.hasNext()) {
                    IDataEntityProperty dataEntityPropEntry = itEntry.next();
                    if (dataEntityPropEntry instanceof EntryProp) {
                        if (dataEntityPropEntry.getName().equals(entryName)) {
                            DataEntityPropertyCollection subEntry =
                                ((EntryProp)dataEntityPropEntry).getDynamicCollectionItemPropertyType()
                                    .getProperties();
                            Iterator<IDataEntityProperty> itSubEntry = subEntry.iterator();
                            while (itSubEntry.hasNext()) {
                                IDataEntityProperty dataEntityPropSubEntry = itSubEntry.next();
                                if (!(dataEntityPropSubEntry instanceof EntryProp)) {
                                    arPropName.add(dataEntityPropSubEntry.getName());
                                }
                            }
                        }
                    }
                }
            }
        }
        return arPropName.toArray(new String[0]);
    }

    /**
     * Header fields whose mapping row has canlog set, returned as target field keys. The result is
     * null when the target entity has no model or no mapping rows, and an empty array when rows
     * exist but none qualify.
     */
    public static String[] getCanLogProperty(IDataEntityType xbillDt) {
        DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xbillDt);
        if (mappingEntitys == null || mappingEntitys.size() < 1) {
            return null;
        }
        ArrayList<String> arPropName = new ArrayList<String>();
        for (DynamicObject mappingEntity : mappingEntitys) {
            String targetField = mappingEntity.getString("targetfield");
            String targetFieldname = mappingEntity.getString("targetfieldname");
            Boolean canLog = mappingEntity.getBoolean("canlog");
            String[] targetItems = targetFieldname.split("\\.");
            if (ResManager.loadKDString("单据头", "ChangeModelHelper_0", "scmc-plat-business", new Object[0])
                .equals(targetItems[0]) && canLog) {
                arPropName.add(targetField);
            }
        }
        return arPropName.toArray(new String[0]);
    }

    /**
     * Same rule as the header log list, keyed on the canwriteback flag instead.
     */
    public static String[] getCanWritebackProperty(IDataEntityType xbillDt) {
        DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xbillDt);
        if (mappingEntitys == null || mappingEntitys.size() < 1) {
            return null;
        }
        ArrayList<String> arPropName = new ArrayList<String>();
        for (DynamicObject mappingEntity : mappingEntitys) {
            String targetField = mappingEntity.getString("targetfield");
            String targetFieldname = mappingEntity.getString("targetfieldname");
            Boolean canWriteback = mappingEntity.getBoolean("canwriteback");
            String[] targetItems = targetFieldname.split("\\.");
            if (ResManager.loadKDString("单据头", "ChangeModelHelper_0", "scmc-plat-business", new Object[0])
                .equals(targetItems[0]) && canWriteback) {
                arPropName.add(targetField);
            }
        }
        return arPropName.toArray(new String[0]);
    }

    /**
     * Header fields whose mapping row has canenable set; together with getUnEnableProperty, every
     * header mapping row lands in exactly one of the two lists.
     */
    public static String[] getEnableProperty(IDataEntityType xbillDt) {
        DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xbillDt);
        if (mappingEntitys == null || mappingEntitys.size() < 1) {
            return null;
        }
        ArrayList<String> arPropName = new ArrayList<String>();
        for (DynamicObject mappingEntity : mappingEntitys) {
            String targetField = mappingEntity.getString("targetfield");
            String targetFieldname = mappingEntity.getString("targetfieldname");
            Boolean canEnable = mappingEntity.getBoolean("canenable");
            String[] targetItems = targetFieldname.split("\\.");
            if (ResManager.loadKDString("单据头", "ChangeModelHelper_0", "scmc-plat-business", new Object[0])
                .equals(targetItems[0]) && canEnable) {
                arPropName.add(targetField);
            }
        }
        return arPropName.toArray(new String[0]);
    }

    /**
     * Complement of getEnableProperty: header fields whose canenable flag is false.
     */
    public static String[] getUnEnableProperty(IDataEntityType xbillDt) {
        DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xbillDt);
        if (mappingEntitys == null || mappingEntitys.size() < 1) {
            return null;
        }
        ArrayList<String> arPropName = new ArrayList<String>();
        for (DynamicObject mappingEntity : mappingEntitys) {
            String targetField = mappingEntity.getString("targetfield");
            String targetFieldname = mappingEntity.getString("targetfieldname");
            Boolean canEnable = mappingEntity.getBoolean("canenable");
            String[] targetItems = targetFieldname.split("\\.");
            if (ResManager.loadKDString("单据头", "ChangeModelHelper_0", "scmc-plat-business", new Object[0])
                .equals(targetItems[0]) && !canEnable) {
                arPropName.add(targetField);
            }
        }
        return arPropName.toArray(new String[0]);
    }

    /**
     * Entry version: the tab name is resolved to an entity first, and rows with an unknown tab, a
     * path not made of exactly two parts, or a header target are skipped. The remaining rows must
     * belong to entryEntity, compared case-insensitively, so "BillEntry" matches an entity named
     * "billentry". The entity tree is rebuilt for every mapping row.
     */
    public static String[] getCanLogProperty(IDataEntityType xBillDt, String entryEntity) {
        DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xBillDt);
        if (mappingEntitys == null || mappingEntitys.size() < 1) {
            return null;
        }
        ArrayList<String> arPropName = new ArrayList<String>();
        for (DynamicObject mappingEntity : mappingEntitys) {
            String targetField = mappingEntity.getString("targetfield");
            String targetFieldname = mappingEntity.getString("targetfieldname");
            Boolean canLog = mappingEntity.getBoolean("canlog");
            String[] targetItems = targetFieldname.split("\\.");
            List<EntityType> xBillentryEntitys = ChangeModelHelper.getChildEntities(xBillDt);
            EntityType xBillEntryType =
                ChangeModelHelper.getChildEntitiesByAlias(xBillentryEntitys, targetItems[0]);
            if (xBillEntryType == null) {// 未匹配到明细页签
                continue;
            }
            if (targetItems.length != 2) {
                continue;
            }
            if (ResManager
                .loadKDString("单据头", "ChangeModelHelper_0", "scmc-plat-business", new Object[0])
                .equals(targetItems[0])) {
                continue;
            }
            if (!entryEntity.equalsIgnoreCase(xBillEntryType.getName())) {
                continue;
            }
            if (canLog) {
                arPropName.add(targetField);
            }
        }
        return arPropName.toArray(new String[0]);
    }

    /**
     * Same filter as the entry log list, keyed on canwriteback.
     */
    public static String[] getCanWritebackProperty(IDataEntityType xBillDt, String entryEntity) {
        DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xBillDt);
        if (mappingEntitys == null || mappingEntitys.size() < 1) {
            return null;
        }
        ArrayList<String> arPropName = new ArrayList<String>();
        for (DynamicObject mappingEntity : mappingEntitys) {
            String targetField = mappingEntity.getString("targetfield");
            String targetFieldname = mappingEntity.getString("targetfieldname");
            Boolean canWriteback = mappingEntity.getBoolean("canwriteback");
            String[] targetItems = targetFieldname.split("\\.");
            List<EntityType> xBillentryEntitys = ChangeModelHelper.getChildEntities(xBillDt);
            EntityType xBillEntryType =
                ChangeModelHelper.getChildEntitiesByAlias(xBillentryEntitys, targetItems[0]);
            if (xBillEntryType == null) {// 未匹配到明细页签
                continue;
            }
            if (targetItems.length != 2) {
                continue;
            }
            if (ResManager
                .loadKDString("单据头", "ChangeModelHelper_0", "scmc-plat-business", new Object[0])
                .equals(targetItems[0])) {
                continue;
            }
            if (!entryEntity.equalsIgnoreCase(xBillEntryType.getName())) {
                continue;
            }
            if (canWriteback) {
                arPropName.add(targetField);
            }
        }
        return arPropName.toArray(new String[0]);
    }

    /**
     * Same filter as the entry log list, keyed on canenable being true.
     */
    public static String[] getEnableProperty(IDataEntityType xBillDt, String entryEntity) {
        DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xBillDt);
        if (mappingEntitys == null || mappingEntitys.size() < 1) {
            return null;
        }
        ArrayList<String> arPropName = new ArrayList<String>();
        for (DynamicObject mappingEntity : mappingEntitys) {
            String targetField = mappingEntity.getString("targetfield");
            String targetFieldname = mappingEntity.getString("targetfieldname");
            Boolean canEnable = mappingEntity.getBoolean("canenable");
            String[] targetItems = targetFieldname.split("\\.");
            List<EntityType> xBillentryEntitys = ChangeModelHelper.getChildEntities(xBillDt);
            EntityType xBillEntryType =
                ChangeModelHelper.getChildEntitiesByAlias(xBillentryEntitys, targetItems[0]);
            if (xBillEntryType == null) {// 未匹配到明细页签
                continue;
            }
            if (targetItems.length != 2) {
                continue;
            }
            if (ResManager
                .loadKDString("单据头", "ChangeModelHelper_0", "scmc-plat-business", new Object[0])
                .equals(targetItems[0])) {
                continue;
            }
            if (!entryEntity.equalsIgnoreCase(xBillEntryType.getName())) {
                continue;
            }
            if (canEnable) {
                arPropName.add(targetField);
            }
        }
        return arPropName.toArray(new String[0]);
    }

    /**
     * Same filter as the entry log list, keeping rows whose canenable is false.
     */
    public static String[] getUnEnableProperty(IDataEntityType xBillDt, String entryEntity) {
        DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xBillDt);
        if (mappingEntitys == null || mappingEntitys.size() < 1) {
            return null;
        }
        ArrayList<String> arPropName = new ArrayList<String>();
        for (DynamicObject mappingEntity : mappingEntitys) {
            String targetField = mappingEntity.getString("targetfield");
            String targetFieldname = mappingEntity.getString("targetfieldname");
            Boolean canEnable = mappingEntity.getBoolean("canenable");
            String[] targetItems = targetFieldname.split("\\.");
            List<EntityType> xBillentryEntitys = ChangeModelHelper.getChildEntities(xBillDt);
            EntityType xBillEntryType =
                ChangeModelHelper.getChildEntitiesByAlias(xBillentryEntitys, targetItems[0]);
            if (xBillEntryType == null) {// 未匹配到明细页签
                continue;
            }
            if (targetItems.length != 2) {
                continue;
            }
            if (ResManager
                .loadKDString("单据头", "ChangeModelHelper_0", "scmc-plat-business", new Object[0])
                .equals(targetItems[0])) {
                continue;
            }
            if (!entryEntity.equalsIgnoreCase(xBillEntryType.getName())) {
                continue;
            }
            if (!canEnable) {
                arPropName.add(targetField);
            }
        }
        return arPropName.toArray(new String[0]);
    }

    /**
     * 获取单据实体类所有的明细实体(递归获取明细实体)
     */
    public static List<EntityType> getChildEntities(IDataEntityType entityType) {
        // Depth-first, in pre-order: each collection property whose item type is an EntityType is
        // added, followed by its own descendants. A bill with entry billentry containing subentry
        // yields [billentry, subentry], and plain fields are ignored.
        List<EntityType> childEntities = new ArrayList<EntityType>();

        for (IDataEntityProperty property : entityType.getProperties()) {
            if (!(property instanceof ICollectionProperty)) {
                continue;
            }
            ICollectionProperty collProp = (ICollectionProperty)property;
            if (!(collProp.getItemType() instanceof EntityType)) {
                continue;
            }
            EntityType childEntity = (EntityType)collProp.getItemType();
            childEntities.add(childEntity);
            childEntities.addAll(ChangeModelHelper.getChildEntities(childEntity));
        }

        return childEntities;
    }

    /**
     * 根据页签名称匹配明细实体
     */
    public static EntityType getChildEntitiesByAlias(List<EntityType> childEntities, String alias) {
        // Matches against the display name in the current locale, so a mapping stored with names
        // in one language resolves only when that text matches. If two entities share a display
        // name, the first in tree order is returned, and a null alias never matches.
        for (EntityType childEntity : childEntities) {
            if (alias != null && alias.equals(childEntity.getDisplayName().getLocaleValue())) {
                return childEntity;
            }
        }
        return null;
    }

    /**
     * 查询变更模型中启用的服务插件类名
     */
    public static String[] getChangeService(DynamicObject changeModel) {
        // Class names of enabled plugin rows, in row order. Rows with an empty class name are
        // dropped, and null is returned instead of an empty array when nothing qualifies.
        if (CommonUtils.isNull(changeModel)) {
            return null;
        }
        DynamicObjectCollection plugins = changeModel.getDynamicObjectCollection("pluginentity");
        if (CommonUtils.isNull(plugins)) {
            return null;
        }
        ArrayList<String> res = new ArrayList<String>();
        for (DynamicObject plugin : plugins) {
            Boolean pluginenable = plugin.getBoolean("pluginenable");
            String classname = plugin.getString("classname");
            if (pluginenable && !CommonUtils.isNull(classname)) {
                res.add(classname);
            }
        }
        if (res.size() != 0) {
            return res.toArray(new String[res.size()]);
        } else {
            return null;
        }
    }

    /**
     * Concatenates the enable and writeback header lists without removing duplicates, so a field
     * carrying both flags appears twice. The result is null when both lists are null or empty.
     */
    public static String[] getAllWritebackProperty(IDataEntityType xbillDt) {
        String[] enablePropertys = getEnableProperty(xbillDt);
        String[] canwritebackPropertys = getCanWritebackProperty(xbillDt);

        ArrayList<String> allwritebackPropertys = new ArrayList<String>();
        if (enablePropertys != null && enablePropertys.length > 0) {
            Collections.addAll(allwritebackPropertys, enablePropertys);
        }
        if (canwritebackPropertys != null && canwritebackPropertys.length > 0) {
            Collections.addAll(allwritebackPropertys, canwritebackPropertys);
        }
        if (allwritebackPropertys != null && allwritebackPropertys.size() > 0) {
            return allwritebackPropertys.toArray(new String[0]);
        }
        return null;
    }

    /**
     * Entry-level counterpart of the header union above, with the same handling of duplicates and
     * nulls.
     */
    public static String[] getAllWritebackProperty(IDataEntityType xBillDt, String entryEntity) {
        String[] enablePropertys = getEnableProperty(xBillDt, entryEntity);
        String[] canwritebackPropertys = getCanWritebackProperty(xBillDt, entryEntity);

        ArrayList<String> allwritebackPropertys = new ArrayList<String>();
        if (enablePropertys != null && enablePropertys.length > 0) {
            Collections.addAll(allwritebackPropertys, enablePropertys);
        }
        if (canwritebackPropertys != null && canwritebackPropertys.length > 0) {
            Collections.addAll(allwritebackPropertys, canwritebackPropertys);
        }
        if (allwritebackPropertys != null && allwritebackPropertys.size() > 0) {
            return allwritebackPropertys.toArray(new String[0]);
        }
        return null;
    }

    /**
     * 从插件获取页签与变更类型、源单来源ID的对应关系，没有插件时用默认值
     */
    public static Map<String, Map<String, String>> getXBillEntryAndOp(DynamicObject changeModel) {
        // With no enabled plugin, one registration is returned, keyed by its own "entity" value
        // billentry. It lists the toolbar and button keys and the billentrychangetype and
        // billentrysrcid fields that generation uses.
        Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
        String[] plugins = getChangeService(changeModel);
        if (plugins == null || plugins.length == 0) {
            Map<String, String> value = new HashMap<String, String>();
            value.put("entity", "billentry");
            value.put("entry_toolbar", "tbmainentry");
            value.put("btn_add", "addrow");
            value.put("btn_delete", "deleterow");
            value.put("btn_modify", "modifyrow");
            value.put("changetype", "billentrychangetype");
            value.put("srcid", "billentrysrcid");
            result.put(value.get("entity"), value);
            return result;
        }
        // Plugin maps are merged in configuration order, so a later plugin replaces an earlier
        // one's settings for the same entry name. A plugin that cannot be loaded, or that lacks a
        // public no-arg getXBillEntryAndOp, stops with a business exception naming it.
        for (String plugin : plugins) {
            try {
                // Each plugin class is created through its no-arg constructor, and a fresh
                // instance is made for every call.
                Class<?> c = Class.forName(plugin);
                Method m = c.getMethod("getXBillEntryAndOp");
                Object r = m.invoke(c.newInstance());
                // Results that are not a Map are ignored; the cast is unchecked, so inner values
                // are taken to be string-to-string maps.
                if (r != null && r instanceof Map) {
                    result.putAll((Map<String, Map<String, String>>)r);
                }
            } catch (Exception e) {
                throw new KDBizException(ResManager.loadKDString("变更服务插件执行失败：", "ChangeModelHelper_1",
                    "scmc-plat-business", new Object[0]) + plugin + " " + e);
            }
        }
        return result;
    }

    /**
     * Calls the named one-argument method, which takes a DynamicObject, on a new instance of each
     * enabled plugin in configuration order. A missing method, a load failure or an exception
     * thrown by the hook is printed and the next plugin still runs, so the caller is not
     * interrupted by these failures.
     */
    public static void excutePluginMethod(DynamicObject changeModel, String methodName, DynamicObject arg) {
        String[] plugins = getChangeService(changeModel);
        if (plugins == null || plugins.length == 0) {
            return;
        }
        for (String plugin : plugins) {
            try {
                Class<?> c = Class.forName(plugin);
                Method m = c.getMethod(methodName, DynamicObject.class);
                m.invoke(c.newInstance(), arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取过滤条件
     */
    public static FilterBuilder convertStringToQFilter(String runcondition, String srcType) {
        // The condition JSON is deserialized into a FilterCondition, its metadata is created, and
        // it is built against the source entity's metadata; the caller receives the built
        // FilterBuilder. A null or empty string yields null.
        if (StringUtils.isNotEmpty(runcondition)) {
            FilterCondition condition =
                SerializationUtils.fromJsonString(runcondition, FilterCondition.class);
            condition.createMetaData();

            FilterBuilder fb =
                new FilterBuilder(EntityMetadataCache.getDataEntityType(srcType), condition);
            fb.buildFilter();

            return fb;
        }
        return null;
    }

    public static Map<Long, List<Object>> getAreaConditionArray(Long changeModelId, String srcType) {
        // The result is keyed by the model id and holds one entry at most: a two-element list of
        // builder and description, or null when the model has no area condition. A model that
        // cannot be loaded makes the whole result null.
        DynamicObject changemodel = BusinessDataServiceHelper.loadSingleFromCache(changeModelId, "plat_changemodel");
        String runcondition = "";
        String runconditionDesc = "";
        Map<Long, List<Object>> areaFilterMap = new HashMap<Long, List<Object>>();
        if (changemodel != null) {
            runcondition = changemodel.getString("areaconditionjson");
            runconditionDesc = changemodel.getString("areaconditiondesc");
            FilterBuilder fb = ChangeModelHelper.convertStringToQFilter(runcondition, srcType);
            // Fixed layout: index 0 is the FilterBuilder and index 1 is the condition description
            // text.
            List<Object> filterlist = new ArrayList<Object>(2);
            if (fb != null) {
                filterlist.add(fb);
                filterlist.add(runconditionDesc);
                areaFilterMap.put(changeModelId, filterlist);
            } else {
                areaFilterMap.put(changeModelId, null);
            }
            return areaFilterMap;
        }
        return null;
    }

    /**
     * The JSON is parsed into a map first and then bound through a serializer that knows only the
     * ConditionValidation type. A null or empty string gives null.
     */
    public static ConditionValidation convertStringToValidate(String validconditionjson) {
        if (StringUtils.isNotEmpty(validconditionjson)) {
            List<IDataEntityType> dTypes = new ArrayList<IDataEntityType>();
            dTypes.add(DataEntityType.getDataEntityType(ConditionValidation.class));
            ListDcxmlBinder binder = new ListDcxmlBinder(false, dTypes);
            Map<String, Object> parameter =
                (Map<String, Object>)SerializationUtils.fromJsonString(validconditionjson, Map.class);
            return (ConditionValidation)new DcJsonSerializer(binder).deserializeFromMap(parameter, null);// ConditionValidation
                                                                                                         // 动态类型
        }
        return null;
    }

    /**
     * Collects the enabled validations of the model for this target entity, skipping rows whose
     * JSON is empty. It returns null when no model exists and an empty list when none qualify.
     */
    public static List<ConditionValidation> getValidConditionList(String xBillEntiyId) {
        Object changmodel = ChangeModelHelper.getChangeModel4XBill(xBillEntiyId);
        if (changmodel != null) {
            DynamicObject changemodelDO = (DynamicObject)changmodel;
            DynamicObjectCollection validcol = changemodelDO.getDynamicObjectCollection("validentity");
            List<ConditionValidation> vallist = new ArrayList<ConditionValidation>();
            for (DynamicObject valid : validcol) {
                ConditionValidation validation = ChangeModelHelper
                    .convertStringToValidate(valid.getString("validconditionjson_tag"));
                if (validation != null && validation.getEnabled()) {
                    vallist.add(validation);
                }
            }
            return vallist;
        }
        return null;
    }

    /**
     * Applies only when the model's validoptype contains opkey as a substring. For example,
     * "submit,audit" accepts "audit", and any shorter fragment such as "sub" also passes;
     * otherwise the result is null.
     */
    public static List<ConditionValidation> getValidConditionList(String xBillEntiyId, String opkey) {
        Object changmodel = ChangeModelHelper.getChangeModel4XBill(xBillEntiyId);
        if (changmodel != null) {
            DynamicObject changemodelDO = (DynamicObject)changmodel;
            String validoptype = changemodelDO.getString("validoptype");
            // An empty validoptype disables the operation-specific validations completely, unlike
            // the single-argument overload, which ignores validoptype.
            if (StringUtils.isNotEmpty(validoptype)) {
                if (!validoptype.contains(opkey)) {
                    return null;
                }
            } else {
                return null;
            }
            DynamicObjectCollection validcol = changemodelDO.getDynamicObjectCollection("validentity");
            List<ConditionValidation> vallist = new ArrayList<ConditionValidation>();
            for (DynamicObject valid : validcol) {
                ConditionValidation validation = ChangeModelHelper
                    .convertStringToValidate(valid.getString("validconditionjson_tag"));
                if (validation != null && validation.getEnabled()) {
                    vallist.add(validation);
                }
            }
            return vallist;
        }
        return null;
    }

    /**
     * Shared lookup for all property getters: the model is found by the target entity's name, and
     * null means either no entity type or no enabled model for it.
     */
    private static DynamicObjectCollection getMappingColFromXBillDT(IDataEntityType xBillDt) {
        if (xBillDt == null) {
            return null;
        }
        DynamicObject changeModel = getChangeModel4XBill(xBillDt.getName());
        if (changeModel == null) {
            return null;
        }
        return changeModel.getDynamicObjectCollection("mappingentity");
    }

}
