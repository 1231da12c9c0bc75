package com.miletec.framework.campaign;

import java.util.List;

/**
 * Интерфейс списка потомков в дереве кампании
 * 
 */
public interface Parent {
	/**
	 * Children of this node in the campaign tree.
	 */
	public List<Parent> getChildren();
}
