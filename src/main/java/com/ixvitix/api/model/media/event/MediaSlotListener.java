/*
 * One callback that receives every slot event, whether it is a media replacement or a property
 * edit.
 */
package com.ixvitix.api.model.media.event;

import java.util.EventListener;

public interface MediaSlotListener extends EventListener {

    void slotChange(MediaSlotEvent ev);

}
