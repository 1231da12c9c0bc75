package com.miletec.pitman.action.data;

/**
 * The interface for obtaining of the specific tools requested by name.
 *
 */
public interface ToolProvider {

    /**
     * Get tool by it's name.
     * @param toolName - name of tool to be returned.
     * @return tool which is mapped to given name.
     */
    Object getTool(String toolName);
    
    /**
     * Binds a tool to a name so it can later be fetched through getTool.
     */
    void addTool(String name, Object tool);
}
