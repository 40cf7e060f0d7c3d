package dev.synozo.donutshard.api;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface cho các plugin khác register callback khi shard thay đổi.
 *
 * <p>Implement interface này và register qua
 * {@link DonutShardAPI#registerHook(ShardEventHook)} để nhận notification khi bất kỳ
 * player nào earn hoặc spend shard.</p>
 *
 * <p><b>Thread-safety:</b> Các method có thể được gọi từ bất kỳ thread nào,
 * nên các implementation nên đủ thread-safe hoặc push event vào queue riêng.</p>
 *
 * <h3>Ví dụ:</h3>
 * <pre>{@code
 * DonutShardAPI.registerHook(new ShardEventHook() {
 *     @Override
 *     public void onShardEarned(UUID uuid, long amount, String reason) {
 *         // give bonus item nếu earn >= 100
 *         if (amount >= 100) {
 *             Player p = Bukkit.getPlayer(uuid);
 *             if (p != null) p.getInventory().addItem(bonusSkull);
 *         }
 *     }
 *     @Override
 *     public void onShardSpent(UUID uuid, long amount, String reason, long newBalance) {}
 * });
 * }</pre>
 */
public interface ShardEventHook {

    /**
     * Callback được gọi khi shard được cấp cho player.
     *
     * @param uuid   UUID của player nhận shard
     * @param amount số lượng
     * @param reason lý do cấp; null nếu không rõ.
     */
    void onShardEarned(@NotNull UUID uuid, long amount, @Nullable String reason);

    /**
     * Callback được gọi khi shard bị trừ từ player (spend).
     *
     * @param uuid       UUID của player trả shard
     * @param amount     số lượng
     * @param reason     lý do trừ; null nếu không rõ.
     * @param newBalance balance sau khi trừ
     */
    void onShardSpent(@NotNull UUID uuid, long amount, @Nullable String reason, long newBalance);

    /**
     * Callback được gọi khi số dư được set lại.
     * Default là no-op; implement tuỳ ý.
     *
     * @param uuid        UUID của player
     * @param oldBalance  số dư trước
     * @param newBalance  số dư sau
     */
    default void onShardSet(@NotNull UUID uuid, long oldBalance, long newBalance) {
    }
}
