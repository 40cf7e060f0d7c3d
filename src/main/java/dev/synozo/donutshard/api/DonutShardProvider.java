package dev.synozo.donutshard.api;

import dev.synozo.donutshard.manager.ShardManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation của DonutShardAPI.
 * Chứa logic thực sự: delegate đến ShardManager, fire ShardEventHooks, v.v.
 *
 * <p>Thread-safety: hooks dùng CopyOnWriteArrayList để cho phép concurrent read.</p>
 */
public class DonutShardProvider {

    /**
     * Delegates all balance changes to this manager. This class only adds validation and hook
     * firing on top.
     */
    private final ShardManager shardManager;
    /**
     * Iteration works on a snapshot, so a hook may register or unregister hooks during a callback
     * without a ConcurrentModificationException.
     */
    private final List<ShardEventHook> hooks = new CopyOnWriteArrayList<>();

    public DonutShardProvider(ShardManager shardManager) {
        this.shardManager = shardManager;
    }

    // ── Core API Methods ──────────────────────────────────────────────────────

    /**
     * Lấy số Shard hiện tại của player.
     *
     * @param uuid UUID của player
     * @return số shard
     */
    public long getBalance(@NotNull UUID uuid) {
        return shardManager.getBalance(uuid);
    }

    /**
     * Cấp Shard cho player.
     *
     * @param uuid   UUID của player nhận
     * @param amount số lượng (phải > 0)
     * @param reason lý do — dùng cho hook callbacks
     * @return true nếu thành công
     */
    public boolean give(@NotNull UUID uuid, long amount, String reason) {
        // A non-positive amount is rejected before any change, so no hooks fire for it.
        if (amount <= 0) return false;
        shardManager.give(uuid, amount);
        fireEarnedHooks(uuid, amount, reason);
        return true;
    }

    /**
     * Trừ Shard của player.
     * Chỉ trừ nếu balance đủ.
     *
     * @param uuid   UUID của player trả
     * @param amount số lượng cần trừ
     * @return true nếu thành công (balance đủ); false nếu không đủ
     */
    public boolean take(@NotNull UUID uuid, long amount) {
        if (amount <= 0) return false;
        // safeTake decides whether the balance is sufficient. Hooks fire only when it succeeds.
        boolean success = shardManager.safeTake(uuid, amount);
        if (success) {
            // Read after the take, so this value also reflects any change made between the two
            // calls.
            long newBalance = shardManager.getBalance(uuid);
            fireSpentHooks(uuid, amount, null, newBalance);
        }
        return success;
    }

    /**
     * Đặt số dư cố định cho player.
     * Fire onShardSet hooks với số dư cũ và mới.
     *
     * @param uuid   UUID của player
     * @param amount số dư mới
     */
    public void set(@NotNull UUID uuid, long amount) {
        // The old value is read before the set, because the hooks report both the old and the new
        // value.
        long old = shardManager.getBalance(uuid);
        shardManager.set(uuid, amount);
        fireSetHooks(uuid, old, amount);
    }

    /**
     * Lấy top N người có shard cao nhất.
     *
     * @param limit số lượng
     * @return Map của UUID → balance
     */
    @NotNull
    public Map<UUID, Long> getTopBalances(int limit) {
        return shardManager.getTopBalances(limit);
    }

    // ── Hook Management ────────────────────────────────────────────────────────

    /**
     * Đăng ký hook để nhận event khi shard thay đổi.
     *
     * @param hook hook tiếp nhận callback
     */
    public void registerHook(@NotNull ShardEventHook hook) {
        if (!hooks.contains(hook)) {
            hooks.add(hook);
        }
    }

    /**
     * Hủy đăng ký hook.
     *
     * @param hook hook cần hủy
     */
    public void unregisterHook(@NotNull ShardEventHook hook) {
        hooks.remove(hook);
    }

    // ── Event firing ──────────────────────────────────────────────────────────

    /**
     * Fire onShardEarned hooks.
     */
    public void fireEarned(UUID uuid, long amount, String reason) {
        // Fires hooks without changing any balance. The caller must already have applied the
        // change.
        fireEarnedHooks(uuid, amount, reason);
    }

    /**
     * Fire onShardSpent hooks với balance hiện tại.
     */
    public void fireSpent(UUID uuid, long amount, String reason) {
        // The reported balance is the one at fire time, not one passed in by the caller.
        long bal = shardManager.getBalance(uuid);
        fireSpentHooks(uuid, amount, reason, bal);
    }

    private void fireEarnedHooks(UUID uuid, long amount, String reason) {
        for (ShardEventHook hook : hooks) {
            // A failing hook is logged and skipped. The balance change has already happened, and
            // the remaining hooks still run.
            try {
                hook.onShardEarned(uuid, amount, reason);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fireSpentHooks(UUID uuid, long amount, String reason, long newBalance) {
        for (ShardEventHook hook : hooks) {
            try {
                hook.onShardSpent(uuid, amount, reason, newBalance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fireSetHooks(UUID uuid, long oldBalance, long newBalance) {
        for (ShardEventHook hook : hooks) {
            try {
                hook.onShardSet(uuid, oldBalance, newBalance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
