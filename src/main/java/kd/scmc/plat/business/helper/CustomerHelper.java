/*
 * Picks a default contact and a default address for a customer record. Both methods prefer an
 * entry marked default and not invalid, fall back to an earlier usable entry, and then to a final
 * fallback: null for the contact, the customer's own bizpartner_address for the address. Records
 * are read through the cache-backed loaders of BusinessDataServiceHelper.
 */
package kd.scmc.plat.business.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 客户常用方法
 * 
 */
@Deprecated
public class CustomerHelper {
    
    /**
     * 获取客户默认联系人
     */
    public static Long getLinkman(DynamicObject customer) {
        
        if (null == customer) {
            return null;
        }

        // The full bd_customer record is reloaded by primary key, and the linkman entries are read
        // from it rather than from the argument.
        DynamicObject loadedCustomer = BusinessDataServiceHelper.loadSingleFromCache(customer.getPkValue(),
                "bd_customer");

        DynamicObjectCollection linkmans = loadedCustomer.getDynamicObjectCollection("entry_linkman");

        Long customerLinkmanId = null;

        // Example: entries A (valid, not default), B (invalid, default) and C (valid, default)
        // give C; A is kept as fallback, B is skipped as invalid, and C returns at once.
        for (DynamicObject linkman : linkmans) {

            boolean isDefault = linkman.getBoolean("isdefault_linkman");
            boolean invalid = linkman.getBoolean("invalid");
            if (isDefault && !invalid) {
                return (Long) linkman.getPkValue();
            }
            if (customerLinkmanId == null && !invalid) {
                customerLinkmanId = (Long) linkman.getPkValue();
            }
        }
        // Null when there are no entries or every entry is invalid.
        return customerLinkmanId;
    }
    
    /**
     * 获取客户默认收货地址
     * 
     */
    public static String getAddress(DynamicObject customer) {
        
        if (null == customer) {
            // A null customer gives an empty string here, whereas getLinkman gives null.
            return "";
        }
        
        // Matches this customer's id and invalid = "0"; QCP.in is given a single id string.
        QFilter customerFilter = new QFilter("customerid", QCP.in, customer.getPkValue().toString());
        QFilter validFilter = new QFilter("invalid", QCP.equals,"0");

        Map<Object, DynamicObject> bd_address = BusinessDataServiceHelper.loadFromCache("bd_address",
                new QFilter[] {customerFilter.and(validFilter)});

        // With no matching address records the customer's own bizpartner_address is used.
        if (bd_address.size() <= 0) {
            return customer.getString("bizpartner_address");
        }
        
        String validAddress = "";

        // Map iteration order decides the fallback, since only the detailaddress read while
        // validAddress is still empty is kept.
        for(Map.Entry<Object, DynamicObject> entry : bd_address.entrySet()) {
            
            DynamicObject address = entry.getValue();
            
            boolean isDefault = address.getBoolean("default");
            
            if(isDefault) {
                return address.getString("detailaddress");
            }
            //记录客户的启用地址
            if("".equalsIgnoreCase(validAddress)) {
                validAddress = address.getString("detailaddress");
            }
        }
        return "".equalsIgnoreCase(validAddress) ? customer.getString("bizpartner_address") : validAddress;
    }
    
    

}
