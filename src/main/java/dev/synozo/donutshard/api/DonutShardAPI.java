package dev.synozo.donutshard.api;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * DonutShard Public API — entry point chính cho plugin khác.
 *
 * <p>Static methods; logWarning() fallback khi gọi lúc provider chưa được cài.</p>
 *
 * <h3>Ví dụ sử dụng:</h3>
 * <pre>{@code
 * // Lấy số dư
 * long bal = DonutShardAPI.getBalance(player);
 *
 * // Cấp shard
 * DonutShardAPI.give(player, 50, "shop");
 *
 * // Register hook để nhận callback khi shard thay đổi
 * DonutShardAPI.registerHook(new ShardEventHook() {
 *     @Override
 *     public void onShardEarned(UUID uuid, long amount, String reason) {}
 *     @Override
 *     public void onShardSpent(UUID uuid, long amount, String reason, long newBalance) {}
 * });
 * }</pre>
 */
public final class DonutShardAPI {

    /**
     * Provider được cài khi plugin enable.
     * Null = plugin unavailable tại thời điểm này.
     */
    private static DonutShardProvider provider;

    /**
     * Static access only. This class is never instantiated.
     */
    private DonutShardAPI() {}

    // ── Availability check ────────────────────────────────────────────────────

    /**
     * Kiểm tra DonutShardAPI có sẵn sàng không.
     *
     * @return true nếu provider đã được cài đặt
     */
    public static boolean isAvailable() {
        // True once setProvider has received a non-null provider. setProvider(null) makes it false
        // again.
        return provider != null;
    }

    // ── Balance ───────────────────────────────────────────────────────────────

    /**
     * Lấy số Shard hiện tại của player.
     * Nếu plugin chưa enable, trả về 0.
     *
     * @param player người chơi (OfflinePlayer để hỗ trợ offline)
     * @return số shard, hoặc 0 nếu plugin không available
     */
    public static long getBalance(@NotNull OfflinePlayer player) {
        // Logs a warning and returns 0, so callers cannot tell "unavailable" from an empty
        // balance. getBalanceSafe separates the two cases.
        if (provider == null) {
            logWarning("DonutShard không available khi gọi getBalance()");
            return 0L;
        }
        return provider.getBalance(player.getUniqueId());
    }

    /**
     * Overload với UUID.
     */
    public static long getBalance(@NotNull UUID uuid) {
        if (provider == null) {
            logWarning("DonutShard không available khi gọi getBalance()");
            return 0L;
        }
        return provider.getBalance(uuid);
    }

    /**
     * Lấy balance của player, trả về Optional để caller xử lý gracefully.
     *
     * @param player người chơi
     * @return Optional chứa balance, hoặc Optional.empty() nếu unavailable
     */
    public static Optional<Long> getBalanceSafe(@NotNull OfflinePlayer player) {
        // Unlike the other methods, this one logs no warning when unavailable.
        if (provider == null) return Optional.empty();
        return Optional.of(provider.getBalance(player.getUniqueId()));
    }

    // ── Give / Take / Set ─────────────────────────────────────────────────────

    /**
     * Cấp shard cho player.
     * Fire registered ShardEventHooks (onShardEarned).
     *
     * @param player  người nhận
     * @param amount  số lượng (phải > 0)
     * @param reason  lý do dùng cho hook callbacks
     * @return true nếu thành công
     */
    public static boolean give(@NotNull OfflinePlayer player, long amount, String reason) {
        if (provider == null) {
            logWarning("DonutShard không available khi gọi give()");
            return false;
        }
        // The provider rejects an amount of 0 or less, returns false and fires no hooks.
        return provider.give(player.getUniqueId(), amount, reason);
    }

    /**
     * Cấp shard cho player — overload không cần reason.
     * Tương đương với {@code give(player, amount, null)}.
     *
     * @param player người nhận
     * @param amount số lượng
     * @return true nếu thành công
     */
    public static boolean give(@NotNull OfflinePlayer player, long amount) {
        // Hooks receive a null reason.
        return give(player, amount, null);
    }

    /**
     * Trừ shard của player.
     * Chỉ trừ nếu balance đủ. Fire hooks (onShardSpent).
     *
     * @param player người trả tiền
     * @param amount số lượng cần trừ
     * @return true nếu thành công (balance đủ); false nếu không đủ hoặc plugin unavailable
     */
    public static boolean take(@NotNull OfflinePlayer player, long amount) {
        if (provider == null) {
            logWarning("DonutShard không available khi gọi take()");
            return false;
        }
        // No reason parameter exists here, so onShardSpent always receives a null reason from this
        // path.
        return provider.take(player.getUniqueId(), amount);
    }

    /**
     * Đặt số dư cố định cho player.
     * Fire hooks (onShardSet).
     *
     * @param player  người chơi
     * @param amount  số dư mới
     */
    public static void set(@NotNull OfflinePlayer player, long amount) {
        if (provider == null) {
            logWarning("DonutShard không available khi gọi set()");
            return;
        }
        // The amount is passed on unchecked. Any long value, including a negative one, reaches
        // ShardManager.set.
        provider.set(player.getUniqueId(), amount);
    }

    /**
     * Kiểm tra player có đủ Shard không (không thực hiện trừ).
     *
     * @param player người chơi
     * @param amount số cần kiểm tra
     * @return true nếu balance >= amount; false nếu không đủ hoặc unavailable
     */
    public static boolean has(@NotNull OfflinePlayer player, long amount) {
        if (provider == null) {
            logWarning("DonutShard không available khi gọi has()");
            return false;
        }
        // Only a read. Calling has() and then take() is not atomic, so rely on take()'s return
        // value instead.
        return provider.getBalance(player.getUniqueId()) >= amount;
    }

    // ── Top Balances ──────────────────────────────────────────────────────────

    /**
     * Lấy top N người có số Shard cao nhất.
     *
     * @param limit số lượng cần lấy
     * @return Map của UUID → balance; Map rỗng nếu unavailable
     */
    @NotNull
    public static Map<UUID, Long> getTopBalances(int limit) {
        if (provider == null) {
            logWarning("DonutShard không available khi gọi getTopBalances()");
            // Map.of() is immutable. Callers must not try to modify the fallback result.
            return Map.of();
        }
        return provider.getTopBalances(limit);
    }

    // ── Hook Registration ────────────────────────────────────────────────────

    /**
     * Đăng ký một listener để nhận event callbacks khi shard thay đổi.
     * Danh sách hook được giữ trong DonutShardProvider.
     *
     * <p>Hook sẽ được fire sau mỗi thao tác give/take/set.</p>
     *
     * @param hook hook tiếp nhận callback
     */
    public static void registerHook(@NotNull ShardEventHook hook) {
        if (provider == null) {
            logWarning("DonutShard không available khi gọi registerHook()");
            return;
        }
        // A hook that is already registered, by equals, is not added a second time.
        provider.registerHook(hook);
    }

    /**
     * Hủy đăng ký hook.
     *
     * @param hook hook cần hủy
     */
    public static void unregisterHook(@NotNull ShardEventHook hook) {
        if (provider == null) {
            logWarning("DonutShard không available khi gọi unregisterHook()");
            return;
        }
        provider.unregisterHook(hook);
    }

    // ── Internal setter ───────────────────────────────────────────────────────

    /**
     * Được gọi từ DonutShard.onEnable() để inject provider.
     * Không dùng trong plugin code.
     *
     * @param p provider instance
     */
    public static void setProvider(DonutShardProvider p) {
        // Passing null makes every later API call take its fallback path.
        provider = p;
    }

    // ── Debug helper ──────────────────────────────────────────────────────────

    /**
     * Log warning qua plugin logger, hoặc System.out nếu không có.
     *
     * @param message message cần log
     */
    private static void logWarning(String message) {
        try {
            // Lookup is by the plugin name "DonutShard". If no server exists yet, the Bukkit call
            // throws, and the catch below also falls back to stdout.
            Plugin plugin = Bukkit.getPluginManager().getPlugin("DonutShard");
            if (plugin != null) {
                plugin.getLogger().warning("[DonutShardAPI] " + message);
            } else {
                // Fallback nếu plugin chưa load
                System.out.println("[DonutShardAPI] WARNING: " + message);
            }
        } catch (Exception e) {
            // Logger unavailable
            System.out.println("[DonutShardAPI] WARNING: " + message);
        }
    }
}
