/*
 * Wraps one DIDL browse result, either a Container or an Item, together with the Service it came
 * from. The constructor that is used decides isContainer, and getContainer or getItem casts
 * content according to that flag. A third constructor stores only a DLNA id and title.
 */
package com.galsaza.model;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public class ContentItem {
	private DIDLObject content;
	private Container parentContainer;
	private String id;
	private Boolean isContainer;
	private Boolean isParentItem = false;
	private Service service;
	public String DlnaID;
	public String DlnaTitle;
	private Device device;
	
	/**
	 * Leaves content, id, isContainer and service null; only DlnaID and DlnaTitle are set.
	 */
	public ContentItem(String mDlnaID,String mDlnaTitle){
		this.DlnaID=mDlnaID;
		DlnaTitle = mDlnaTitle;
	}

	public Container getParentContainer() {
		return parentContainer;
	}

	public void setParentContainer(Container container) {
		this.parentContainer = container;
	}

	/**
	 * Unboxes the Boolean field, which starts false unless the container constructor sets it.
	 */
	public boolean IsParentItem() {
		return isParentItem;
	}
	
	/**
	 * Takes the id from the container; isParentItem marks the entry that toString shows as "Super
	 * Level".
	 */
	public ContentItem(Container content, Service service, Boolean isParentItem){
		this.service = service;
		this.content = content;
		this.id = content.getId();
		this.isContainer = true;
		this.isParentItem = isParentItem;
	}
	
	public Container getContainer(){
		return isContainer ? ((Container)content) : null;
	}
	
	/**
	 * Items are never parent entries, so isParentItem is always false here.
	 */
	public ContentItem(Item content, Service service){
		this.service = service;
		this.content = content;
		this.id = content.getId();
		this.isContainer = false;
		this.isParentItem = false;
	}
	
	public Item getItem(){
		return isContainer ? null : (Item)content;
	}
	
	public Service getService(){
		return service;
	}
	
	public Boolean isContainer(){
		return isContainer;
	}
	
	/**
	 * Equality compares only the DIDL ids of two ContentItem objects.
	 */
	@Override
	public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContentItem that = (ContentItem) o;
        return id.equals(that.id);
    }
	
	/**
	 * Hashes the wrapped DIDL object rather than the id that equals compares.
	 */
	@Override
    public int hashCode() {
        return content.hashCode();
    }

    @Override
    public String toString() {
       
        // Parent entries show "Super Level", containers show their title with one leading space,
        // and items show the bare title.
        return isParentItem ? "Super Level" : isContainer ? " " + content.getTitle() : content.getTitle();
    }
}
