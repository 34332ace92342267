// Stand-in for the platform: the client side of a form view (state of the entry grids).
package kd.bos.form;

public interface IClientViewProxy {
	EntryState getEntryState(String entryKey);

	/** State of an entry grid on the client: its selected rows. */
	class EntryState {
		private final int[] selectedRows;

		public EntryState(int[] selectedRows) {
			this.selectedRows = selectedRows;
		}

		public int[] getSelectedRows() {
			return selectedRows;
		}
	}
}
