/*
 * Computes conversion rates between measurement units for one material. getMeasureUnitConvForBase
 * gives the factor from a unit to the material's base unit, trying a material-specific
 * bd_multimeasureunit record first and the general bd_measureunitconv table second.
 * getMeasureUnitConvForBiz divides two such base factors to get a unit-to-unit rate and, when that
 * fails, looks for a direct or a reversed conversion record. Rates are numerator over denominator
 * at 10 decimal places with HALF_UP rounding, and null means no rate was found.
 */
package kd.scmc.plat.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.plat.common.util.CommonUtils;

/**
 * 计量单位
 * 
 */
@Deprecated
public class MeasureUnitHelper {

    /** 
     * 
     * 单位材料换算
     * 
     * 把业务单位过渡为主计量单位
     * 
     */
    public static BigDecimal getMeasureUnitConvForBase(DynamicObject material, DynamicObject measureUnit) {
        
        // material must carry a baseunit; a unit equal to it by primary key gives ONE without any
        // query.
        DynamicObject baseUnit = material.getDynamicObject("baseunit");
        if (baseUnit.getPkValue().equals(measureUnit.getPkValue())) {
            return BigDecimal.ONE;
        }
        //采购\库存\销售信息中记录了各个业务对应的多单位信息
        QFilter qFilter1 = new QFilter("materialid.id", QCP.equals, material.getPkValue());
        QFilter qFilter2 = new QFilter("measureunitid.id", QCP.equals, measureUnit.getPkValue());
        // A material-specific record wins, so the general table is read only when none exists.
        DynamicObject multimeasureunit = BusinessDataServiceHelper.loadSingleFromCache("bd_multimeasureunit",
                new QFilter[] {qFilter1, qFilter2});
        if (!CommonUtils.isNull(multimeasureunit)) {
            // Rate is numerator / denominator to 10 decimals, rounding HALF_UP; e.g. 12 /
            // 1 gives 12.0000000000.
            return multimeasureunit.getBigDecimal("numerator").divide(multimeasureunit.getBigDecimal("denominator"), 10, RoundingMode.HALF_UP);
        }else {
            // The general table is searched only from measureUnit to the base unit; a record
            // stored the other way round is not used here.
            QFilter qFilter3 = new QFilter("srcmuid.id", QCP.equals, measureUnit.getPkValue());
            QFilter qFilter4 = new QFilter("desmuid.id", QCP.equals, baseUnit.getPkValue());
            DynamicObject measureunitconv = BusinessDataServiceHelper.loadSingleFromCache("bd_measureunitconv",
                    new QFilter[] {qFilter3, qFilter4});
            
            if (!CommonUtils.isNull(measureunitconv)) {
                // Same numerator / denominator rate; e.g. 1000 / 1 gives 1000.0000000000.
                return measureunitconv.getBigDecimal("numerator").divide(measureunitconv.getBigDecimal("denominator"), 10, RoundingMode.HALF_UP);
            }
            
        }
        return null;
    }
    /** 
     * 
     * 单位材料转换
     * 
     * 转换率 = 被换算单位对主计量单位 的转换率 / 予以换算单位对主计量单位 的转换率
     * 
     * @param srcMeasureUnit    原单位（被换算）
     * @param desMeasureUnit   目标单位（予以换算）
     */
    public static BigDecimal getMeasureUnitConvForBiz(DynamicObject material, DynamicObject srcMeasureUnit,DynamicObject desMeasureUnit) {

        //参考单位转换集合
        BigDecimal srcConvBase = getMeasureUnitConvForBase(material, srcMeasureUnit);
        // Example: a source factor of 12 and a destination factor of 3 give 12 / 3 = 4.0000000000.
        BigDecimal desConvBase = getMeasureUnitConvForBase(material, desMeasureUnit);

        // Both factors must exist and the destination factor must be non-zero; otherwise the code
        // falls back to direct lookups in bd_measureunitconv.
        if (srcConvBase != null && desConvBase != null &&  desConvBase.compareTo(BigDecimal.ZERO)!=0) {
            //数据都准确，按要求计算
            return srcConvBase.divide(desConvBase, 10, RoundingMode.HALF_UP);
        }else {
            QFilter srcFilter = new QFilter("srcmuid.id", QCP.equals, srcMeasureUnit.getPkValue());
            QFilter desFilter = new QFilter("desmuid.id", QCP.equals, desMeasureUnit.getPkValue());
            DynamicObject measureunitconv = BusinessDataServiceHelper.loadSingleFromCache("bd_measureunitconv",
                    new QFilter[] {srcFilter, desFilter});

            // A direct source-to-destination record gives numerator / denominator, provided its
            // denominator is non-zero.
            if (measureunitconv != null && measureunitconv.getBigDecimal("denominator").compareTo(BigDecimal.ZERO) != 0) {
                return measureunitconv.getBigDecimal("numerator").divide(
                         measureunitconv.getBigDecimal("denominator"), 10, RoundingMode.HALF_UP);
            }

            // 反向查找
            QFilter reverseSrcFilter = new QFilter("srcmuid.id", QCP.equals, desMeasureUnit.getPkValue());
            QFilter reverseDesFilter = new QFilter("desmuid.id", QCP.equals, srcMeasureUnit.getPkValue());
            DynamicObject reverseConv = BusinessDataServiceHelper.loadSingleFromCache("bd_measureunitconv",
                    new QFilter[] {reverseSrcFilter, reverseDesFilter});

            // A record stored destination-to-source is inverted as denominator / numerator; e.g.
            // numerator 12 and denominator 1 give 1 / 12 = 0.0833333333.
            if (reverseConv != null && reverseConv.getBigDecimal("numerator").compareTo(BigDecimal.ZERO) != 0) {
                return reverseConv.getBigDecimal("denominator").divide(
                        reverseConv.getBigDecimal("numerator"), 10, RoundingMode.HALF_UP);
            }
        }

        // Null when neither the base factors nor a direct or reversed record yield a rate.
        return null;
    }
    

}
