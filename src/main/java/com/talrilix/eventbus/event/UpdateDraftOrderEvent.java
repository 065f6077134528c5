package com.talrilix.eventbus.event;

/**
 * Tells the open order screen that the stored draft of the current order changed (it is deleted
 * once the document was written), so that it stores its own state again
 * (OrderDetailsDialog.onEvent). Carries no data.
 */
public class UpdateDraftOrderEvent {
}
