// Stand-in for the Paper API (not the real one): a block explodes.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockExplodeEvent extends BlockEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final List<Block> blocks;

    /** {@code blocks} is kept and handed out as is (pass a mutable list); handlers may remove from it. */
    public BlockExplodeEvent(Block block, List<Block> blocks) {
        super(block);
        this.blocks = blocks;
    }

    /** The blocks the explosion will destroy; changes made here are what the server applies. */
    public List<Block> blockList() {
        return blocks;
    }

    public static HandlerList getHandlerList() { return HANDLERS; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }
}
