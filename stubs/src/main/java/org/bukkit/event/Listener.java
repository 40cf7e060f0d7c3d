// Stand-in for the Paper API (not the real one): marker for classes holding event handlers.
package org.bukkit.event;

public interface Listener {
}
