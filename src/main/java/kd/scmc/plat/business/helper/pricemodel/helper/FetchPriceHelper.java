/*
 * Fetches prices for bills grouped by organization in three steps that integrationFetchPrice runs
 * in order. First, a remote QuoteService call returns, per org id, the header and entry property
 * paths used as price keys. Next, buildMap4Entry reads those dot-separated paths off each bill and
 * its entry rows to build one parameter map per row. Finally, a second QuoteService call prices
 * those maps. Bills and entry rows read for header or entry paths are given a new global id in
 * place when their primary key is null or zero.
 */
package kd.scmc.plat.business.helper.pricemodel.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.util.StringUtils;

/**
 * @Description (报价单基础资料带出的价目表)
 */
public class FetchPriceHelper {

    /**
     * Key in each org's config map for paths read from the bill itself, starting at the first
     * segment; ENTRY_FLAG paths instead begin with the entry collection name and are read from
     * each row starting at the second segment.
     */
    private static String HEAD_FLAG = "header";
    private static String ENTRY_FLAG = "entry";
    public static final String SPLIT = "\\.";
    private static final Log LOGGER = LogFactory.getLog(FetchPriceHelper.class);

    /**
     * 报价模型取价格key
     */
    public static Map<Long, Map<String, Object>> fetchPriceConditonKey(Set<Long> orgIds, String entityType){
        // Timestamps are logged around the remote call so its duration shows in the log; the org
        // set is sent as a Long array together with an empty param map.
        LOGGER.info("fetchquotekey start=="+ TimeServiceHelper.now());
        Map<String, Object> quoteParam=new HashMap<String,Object>();
        Map<Long, Map<String, Object>> priceMapKey =
                (Map<Long, Map<String, Object>>)DispatchServiceHelper.invokeBizService("mpscmm", "msbd", "QuoteService",
                        "queryMapKeyIgnoreExp", new Object[] {orgIds.toArray(new Long[orgIds.size()]), entityType,quoteParam});
        LOGGER.info("fetchquotekey end=="+ TimeServiceHelper.now());
        return priceMapKey;

    }

    /**
     * 合并字段
     * @param priceMapKey   组织ID和取价key的关系
     * @param billMap   组织ID和查询的单据对象
     * @return 价目表接口查询参数
     */
    public static Map<Long, List<Map<String, Object>>> buildMap4Entry(Map<Long, Map<String, Object>> priceMapKey, Map<Long, List<DynamicObject>> billMap){
        Map<Long,List<Map<String,Object>>>  propertiesMap = new HashMap<>();
        priceMapKey.forEach((k,v) ->{
            List<Map<String,Object>> parasList = new ArrayList<Map<String,Object>>();
            List<DynamicObject> bills=billMap.get(k);
            String entryName="";
            List<String> entryKeys = (List<String>) v.get(ENTRY_FLAG);
            if(entryKeys != null && entryKeys.size() > 0){
                // The entry collection name comes only from the first entry path, so all entry
                // paths are expected to share that first segment; for example "billentry.material"
                // gives "billentry".
                String[] fields = entryKeys.get(0).split(SPLIT);
                entryName = fields[0];
            }
            // A missing bill list for an org leaves its parameter list empty, but the org is still
            // put into the result.
            for ( int i = 0; bills != null && i < bills.size(); i++) {
                DynamicObject bill = bills.get(i);
                Map<String,Object> headMap = new HashMap<>();
                if(null != v.get(HEAD_FLAG)){
                    List<String> headKeys = (List<String>) v.get(HEAD_FLAG);
                    genPKValue(bill);
                    headKeys.forEach( key ->
                        headMap.put( key ,getValue( key.split(SPLIT), 0,bill))
                    );
                }

                if( StringUtils.isNotEmpty(entryName)){

                    DynamicObjectCollection col = bill.getDynamicObjectCollection(entryName);
                    if(col != null && col.size() > 0){
                        for (int j = 0; col != null && j < col.size(); j++) {
                            Map<String, Object> map = new HashMap<>();
                            DynamicObject entryInfo = col.get(j);
                            genPKValue(entryInfo);
                            entryKeys.forEach(key ->
                                map.put(key, getValue(key.split(SPLIT), 1, entryInfo))
                            );
                            // Header values are added after the row's own values, so a header path
                            // identical to an entry path overwrites it; every row map therefore
                            // carries all header values of its bill.
                            map.putAll(headMap);
                            parasList.add(map);
                        }
                    }else{
                        // A bill with no entry rows, or an org with no entry paths configured,
                        // still yields one map holding only that bill's header values.
                        parasList.add(headMap);
                    }
                }else{
                    parasList.add(headMap);
                }
            }
            propertiesMap.put(k,parasList);
        });
        return propertiesMap;
    }

    /**
     * 调用价格接口取价格
     * @param propertiesMap 取价参数key和cutomdata的关系
     * @param quoteOtherParam 其他的查询条件参数
     * @return 价格
     */
    public static Map<Long,Map<String,Object>> fetchPrice(String entityType, Map<Long,List<Map<String,Object>>> propertiesMap, Map<String, Object> quoteOtherParam){
        LOGGER.info("fetchPrice start=="+ TimeServiceHelper.now());
        Map<Long,Map<String,Object>> priceMapObj =
            (Map<Long,Map<String,Object>>)DispatchServiceHelper.invokeBizService("mpscmm", "msbd", "QuoteService",
                    "quoteByMapIgnoreExpWithParam", new Object[] {propertiesMap, entityType,quoteOtherParam });
        LOGGER.info("fetchPrice end=="+ TimeServiceHelper.now());
        return priceMapObj;

    }

    //先根据单据生产带出配置规则,在调取接口根据配置规则进行取价
    public static Map<Long,Map<String,Object>> integrationFetchPrice(Map<Long, List<DynamicObject>> billMap,String entityType, Map<String, Object> quoteOtherParam){
        Set<Long> orgIds=billMap.keySet();
        Map<Long, Map<String, Object>> priceMapKey = fetchPriceConditonKey(orgIds,entityType);
        // When the key service returns nothing, null is returned and no pricing call is made.
        if(priceMapKey==null){
            return null;
        }
        Map<Long, List<Map<String, Object>>> propertiesMap = buildMap4Entry(priceMapKey,billMap);
        return fetchPrice(entityType,propertiesMap,quoteOtherParam);
    }

    /**
	 * 主键为空或为0时，重新生成ID
	 */
    private static void genPKValue(DynamicObject curObj) {
        // A null or zero key is replaced with a new global id, which changes the passed object
        // before its fields are read.
        if(curObj.getPkValue() == null ||  Long.valueOf("0").equals(curObj.getPkValue())){
			curObj.set("id", DBServiceHelper.genGlobalLongId());
		}
    }

    /*取属性值 向低深度递归*/
    private static Object getValue(String[] dividePropertys, int startIndex, DynamicObject source) {
        // Walks the path one segment per call. For example, ["billentry","material","number"] read
        // from index 1 on a row first gets the row's material object, then returns its number. A
        // final value that is itself an object yields its primary key instead. An index past the
        // end, or any exception such as a null intermediate object, yields null.
        if (startIndex < dividePropertys.length) {
           try{
               if (startIndex == dividePropertys.length  -1) {
                    if(source.get(dividePropertys[startIndex]) instanceof DynamicObject){
                        return ((DynamicObject)source.get(dividePropertys[startIndex])).getPkValue();
                    }else{
                        return source.get(dividePropertys[startIndex]);
                    }
                } else {
                   source = source.getDynamicObject(dividePropertys[startIndex]);
                   startIndex = startIndex + 1;
                   return getValue(dividePropertys, startIndex, source);
               }
           }catch (Exception e){
                return null;
           }
        }
        return null;
    }

}
