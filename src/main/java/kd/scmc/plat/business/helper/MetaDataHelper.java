package kd.scmc.plat.business.helper;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.MainEntity;

/**
 * Metadata lookups: whether a field exists on an entity or on one of its entries, the design
 * metadata of a form, and field display names.
 */
public class MetaDataHelper {

	/**
	 * Whether the entity type has a property of this name on its own level.
	 */
	public static boolean isExistField(IDataEntityType type, String field) {
		return getProperty(type, field) != null;
	}

	/**
	 * Whether the entry (or sub-entry) of this name of the entity type has the field.
	 */
	public static boolean isExistField(IDataEntityType type, String entry, String field) {
		IDataEntityType entryType = getEntryType(type, entry);
		return entryType != null && isExistField(entryType, field);
	}

	/**
	 * Whether the entry of this name of the model's entity has the field.
	 */
	public static boolean isExistField(IDataModel model, String entry, String field) {
		return isExistField(model.getDataEntityType(), entry, field);
	}

	/**
	 * Design metadata of a form: a BillEntity (with its bill-type parameter form) for a bill, a
	 * MainEntity otherwise, null for an unknown form id.
	 */
	public static MainEntity getMainEntity(String formId) {
		return MetadataDao.readMainEntity(formId);
	}

	/**
	 * Display name of a header field; the field name itself when the field is unknown or unnamed.
	 */
	public static String getPropertyAlias(IDataEntityType type, String field) {
		return getAlias(getProperty(type, field), field);
	}

	/**
	 * Display name of a field of an entry (or sub-entry); the field name itself when unknown.
	 */
	public static String getEntryPropertyAlias(IDataEntityType type, String entry, String field) {
		IDataEntityType entryType = getEntryType(type, entry);
		return getAlias(entryType == null ? null : getProperty(entryType, field), field);
	}

	private static IDataEntityProperty getProperty(IDataEntityType type, String name) {
		if (type == null || name == null) {
			return null;
		}
		for (IDataEntityProperty property : type.getProperties()) {
			if (name.equals(property.getName())) {
				return property;
			}
		}
		return null;
	}

	// Searches the entries depth first, so a sub-entry is found through its parent entry.
	private static IDataEntityType getEntryType(IDataEntityType type, String entry) {
		if (type == null) {
			return null;
		}
		for (IDataEntityProperty property : type.getProperties()) {
			if (property instanceof ICollectionProperty) {
				IDataEntityType itemType = ((ICollectionProperty) property).getItemType();
				if (property.getName().equals(entry)) {
					return itemType;
				}
				IDataEntityType found = getEntryType(itemType, entry);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String getAlias(IDataEntityProperty property, String field) {
		if (property == null || property.getDisplayName() == null) {
			return field;
		}
		String alias = property.getDisplayName().getLocaleValue();
		return alias == null || alias.isEmpty() ? field : alias;
	}
}
