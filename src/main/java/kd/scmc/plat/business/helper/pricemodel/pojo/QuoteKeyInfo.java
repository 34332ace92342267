/*
 * Describes which field paths identify a quoting bill's header and entry rows, both on the bill
 * itself and, with the QuoteConst.LEFT prefix, on its source side. The entry count decides whether
 * entry fields are included at all: with zero entries, only the header id is used. Setters let
 * callers redirect the entry paths to another entry.
 */
package kd.scmc.plat.business.helper.pricemodel.pojo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.scmc.plat.common.consts.pricemodel.QuoteConst;

/**
 * 取价单据的关键信息
 */
public class QuoteKeyInfo {

    public static final String ID = "id";
    /**取单据自身的行ID*/
    private String BILLENTRY_ID = "billentry.id";

    /**取单据自身的行Seq*/
    private String BILLENTRY_SEQ = "billentry.seq";

    /**取源单据的ID*/
    public static final String LEFT_ID = QuoteConst.LEFT + ID;

    /**取源单据的行ID*/
    private String LEFT_BILLENTRY_ID = getEntryIDAlias();

    /**
     * Like the source entry-ID alias above it, this is computed once at construction from the
     * current entry paths. Changing BILLENTRY_ID or BILLENTRY_SEQ later leaves both aliases
     * unchanged, so their own setters must be called as well. The entry paths are declared earlier
     * so that they are already set when these initializers run.
     */
    private String LEFT_SEQ = getEntrySeqAlias();

    /**
     * Stays 0 until setEntryCount is called, so every ID list defaults to header-only.
     */
    private int entryCount = 0;

    private String entryName = "billentry";

    private boolean hasTable;

    /**是否有表头价格字段*/
    private boolean hasHeadPriceField;

    private String entityType;

    public QuoteKeyInfo(String entityType) {
        this.entityType = entityType;
    }

    /**
     * Returns just id when entryCount is 0. Otherwise, for example with entryCount 3, it returns
     * id, billentry.id and billentry.seq, using the current paths.
     */
    public List<String> getIDFIELDS() {
        if (getEntryCount() == 0) {
            return Collections.singletonList(ID);
        }
        return Arrays.asList(ID, BILLENTRY_ID, BILLENTRY_SEQ);
    }


    public String getHeadIDField() {
        return ID;
    }

    /**
     * A header-only bill gets an empty ArrayList, which callers can add to; the non-empty result
     * comes from Arrays.asList and is fixed-size.
     */
    public List<String> getEntryIDField() {
        if (getEntryCount() == 0) {
            return new ArrayList<>(0);
        }
        return Arrays.asList(BILLENTRY_ID, BILLENTRY_SEQ);
    }

    public List<String> getLEFTIDFIELDS() {
        if (getEntryCount() == 0) {
            return Collections.singletonList(LEFT_ID);
        }
        return Arrays.asList(LEFT_ID, LEFT_BILLENTRY_ID, LEFT_SEQ);
    }

    public void setBILLENTRY_ID(String BILLENTRY_ID) {
        this.BILLENTRY_ID = BILLENTRY_ID;
    }

    public void setBILLENTRY_SEQ(String BILLENTRY_SEQ) {
        this.BILLENTRY_SEQ = BILLENTRY_SEQ;
    }

    public void setLEFT_BILLENTRY_ID(String LEFT_BILLENTRY_ID) {
        this.LEFT_BILLENTRY_ID = LEFT_BILLENTRY_ID;
    }

    public void setLEFT_SEQ(String LEFT_SEQ) {
        this.LEFT_SEQ = LEFT_SEQ;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    public final String getEntryIDAlias() {
        /**取源单据的行ID*/
        return QuoteConst.LEFT + BILLENTRY_ID;
    }

    public final String getEntrySeqAlias() {
        return QuoteConst.LEFT + BILLENTRY_SEQ;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public boolean isHasTable() {
        return hasTable;
    }

    public void setHasTable(boolean hasTable) {
        this.hasTable = hasTable;
    }

    public boolean hasHeadPriceField() {
        return hasHeadPriceField;
    }

    public void setHeadPriceField(boolean headPriceField) {
        hasHeadPriceField = headPriceField;
    }

    public String getEntityType() {
        return entityType;
    }

}
