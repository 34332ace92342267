package kd.scmc.plat.business.helper;

import static kd.scmc.plat.business.helper.FormModelData.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.PlainFormView;

class BillViewHelperTest {
	PlainFormView view;

	/** A saved test_samplebill of three rows on a form with controls for billno, currency (header), qty and price (entry). */
	@BeforeEach
	void form() {
		DynamicObject b = obj("test_samplebill", "billno", "view-bill");
		for (int i = 0; i < 3; i++)
			row(b, "billentry", "qty", i + 1);
		view = new PlainFormView(model(b), "billno", "currency", "qty", "price");
	}

	@Test
	void updateView() {
		BillViewHelper.updateView(view, "currency", "nocontrol", "billno");
		assertEquals(List.of("currency", "billno"), view.getRefreshed());
	}

	@Test
	void updateViewRow() {
		BillViewHelper.updateViewRow(view, 1, "billentry");
		assertEquals(List.of("qty[1]", "price[1]"), view.getRefreshed());
	}

	@Test
	void updateViewField() {
		// currency has a control but is no entry field; amount is an entry field without a control
		BillViewHelper.updateViewField(view, 2, "billentry", "price", "currency", "amount", "nosuch");
		assertEquals(List.of("price[2]"), view.getRefreshed());
	}

	@Test
	void getCurrentRowIndexs() {
		view.setSelectedRows("billentry", 0, 2);
		assertArrayEquals(new int[] { 0, 2 }, BillViewHelper.getCurrentRowIndexs(view, "billentry"));
		assertEquals(0, BillViewHelper.getCurrentRowIndexs(null, "billentry").length);
	}
}
