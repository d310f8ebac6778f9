package com.drabenix.exothermbutanyminer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Pulls drops and XP orbs toward the player while a chain boost is active.
 *
 * <p>Only entities inside a live chain zone around a recent chain are moved,
 * so unrelated items near the player keep vanilla behaviour.
 */
public final class PickupBoost {
    private PickupBoost() {
    }

    /** Search range around the player for drops and orbs. */
    public static final double RANGE = 8.0;
    /** Boost and zone lifetime (8s). */
    private static final int DURATION_TICKS = 160;
    /**
     * 0.36 is 0.6 squared. Within 0.6 blocks of the target the entity is only stopped, so vanilla
     * pickup can take it.
     */
    private static final double CONTACT_RANGE_SQR = 0.36;
    /**
     * Step bounds per tick, in blocks. The step is 0.36 of the distance, clamped to this range.
     */
    private static final double MIN_SPEED = 0.75;
    private static final double MAX_SPEED = 1.65;

    /**
     * Weak keys let an entry go once the player object is otherwise unreachable.
     */
    private static final Map<ServerPlayer, Integer> BOOSTED_UNTIL = new WeakHashMap<>();

    /** Spherical zone around a chain's origin; expires with the boost. */
    private record ChainZone(Vec3 center, double radiusSqr, int expiry) { }
    /** Active chain zones per player, capped at the 8 most recent. */
    private static final Map<ServerPlayer, java.util.List<ChainZone>> ZONES = new WeakHashMap<>();

    /** Starts or extends the player's boost. */
    public static void extend(ServerPlayer player) {
        // Expiry is measured in the player's own tickCount, not world time.
        if (Config.pickupBoostEnabled) BOOSTED_UNTIL.put(player, player.tickCount + DURATION_TICKS);
    }

    /** Records a zone covering the chain (at least radius 5, plus 4 past the farthest block). */
    public static void noteChain(ServerPlayer player, BlockPos origin, java.util.List<BlockPos> chain) {
        if (!Config.pickupBoostEnabled) return;
        try {
            Vec3 center = Vec3.atCenterOf(origin);
            double radius = 5.0;
            // An empty chain keeps radius 5. A block 6 away gives radius 10, which is stored as
            // radiusSqr 100.
            for (BlockPos p : chain) radius = Math.max(radius, Math.sqrt(center.distanceToSqr(Vec3.atCenterOf(p))) + 4.0);
            java.util.List<ChainZone> zones = ZONES.computeIfAbsent(player, k -> new java.util.ArrayList<>());
            zones.add(new ChainZone(center, radius * radius, player.tickCount + DURATION_TICKS));
            // Drops the oldest zones, so at most the 8 newest remain.
            if (zones.size() > 8) zones.subList(0, zones.size() - 8).clear();
        } catch (Throwable ignored) {
        }
    }

    /** Renews the boost and the expiry of all of the player's zones. */
    public static void touchdown(ServerPlayer player) {
        if (!Config.pickupBoostEnabled) return; try {
            BOOSTED_UNTIL.put(player, player.tickCount + DURATION_TICKS);
            java.util.List<ChainZone> zones = ZONES.get(player); if (zones == null || zones.isEmpty()) return;
            // Records are immutable, so each zone is rebuilt with the new expiry and the list is
            // replaced.
            java.util.List<ChainZone> fresh = new java.util.ArrayList<>(zones.size());
            for (ChainZone zone : zones) fresh.add(new ChainZone(
                    zone.center(), zone.radiusSqr(), player.tickCount + DURATION_TICKS));
            ZONES.put(player, fresh);
        } catch (Throwable ignored) {}
    }

    /** True if pos lies in some live zone; prunes expired zones and drops the
     *  player's entry once none are live. Shared by drops and XP. */
    private static boolean inLiveZone(ServerPlayer player, Vec3 pos) {
        java.util.List<ChainZone> zones = ZONES.get(player); if (zones == null) return false;
        int now = player.tickCount; boolean anyLive = false;
        for (java.util.Iterator<ChainZone> it = zones.iterator(); it.hasNext();) {
            // Expired zones are pruned as they are met. An early match returns before later zones
            // are checked or pruned.
            ChainZone z = it.next(); if (now >= z.expiry()) { it.remove(); continue; } anyLive = true;
            if (pos.distanceToSqr(z.center()) <= z.radiusSqr()) return true;
        }
        // Reached only without a match. With no live zone left, the player's entry is removed.
        if (!anyLive) ZONES.remove(player);
        return false;
    }

    /** Called every server tick: expires boosts and pulls in-zone drops and orbs. */
    public static void tick() {
        // Runs even while disabled, so stale boosts still drain.
        BOOSTED_UNTIL.entrySet().removeIf(e -> e.getKey().tickCount >= e.getValue());
        if (!Config.pickupBoostEnabled) return;
        for (ServerPlayer player : BOOSTED_UNTIL.keySet()) {
            Vec3 ppos = player.position();
            // A cube with 16-block sides. The zone test still decides which entities move.
            AABB box = new AABB(ppos.x - RANGE, ppos.y - RANGE, ppos.z - RANGE,
                    ppos.x + RANGE, ppos.y + RANGE, ppos.z + RANGE);
            for (ItemEntity drop : player.level().getEntitiesOfClass(ItemEntity.class, box)) {
                if (drop.isAlive() && inLiveZone(player, drop.position())) pull(drop, player);
            }
            for (ExperienceOrb orb : player.level().getEntitiesOfClass(ExperienceOrb.class, box)) {
                if (orb.isAlive() && inLiveZone(player, orb.position())) pullOrb(orb, player);
            }
        }
    }

    /** Moves one drop a bounded step toward half the player's eye height. */
    private static void pull(ItemEntity drop, ServerPlayer player) {
        Vec3 ppos = player.position();
        Vec3 eye = ppos.add(0, player.getEyeHeight() * 0.5, 0); // aim at half eye height
        Vec3 cur = drop.position();
        Vec3 diff = eye.subtract(cur);
        double distSq = diff.lengthSqr();
        if (distSq < CONTACT_RANGE_SQR) {
            drop.setDeltaMovement(Vec3.ZERO);
            return;
        }
        double dist = Math.sqrt(distSq);
        // At distance 3 the step is 1.08. At 1 it is raised to 0.75, and at 5 it is capped at
        // 1.65.
        double step = Math.min(MAX_SPEED, Math.max(MIN_SPEED, dist * 0.36));
        // Keeps the step from overshooting. At distance 0.7 the step becomes 0.7 and the entity
        // lands on the target.
        step = Math.min(step, dist);
        Vec3 next = cur.add(diff.scale(step / dist));
        // Velocity is cleared because the position is set directly. Physics would otherwise add
        // its own motion.
        drop.setDeltaMovement(Vec3.ZERO);
        drop.setPos(next.x, next.y, next.z);
    }

    /** Moves one XP orb a bounded step toward half the player's eye height. */
    private static void pullOrb(ExperienceOrb orb, ServerPlayer player) {
        Vec3 ppos = player.position();
        Vec3 eye = ppos.add(0, player.getEyeHeight() * 0.5, 0);
        Vec3 cur = orb.position();
        Vec3 diff = eye.subtract(cur);
        double distSq = diff.lengthSqr();
        if (distSq < CONTACT_RANGE_SQR) {
            orb.setDeltaMovement(Vec3.ZERO);
            return;
        }
        double dist = Math.sqrt(distSq);
        double step = Math.min(MAX_SPEED, Math.max(MIN_SPEED, dist * 0.36));
        step = Math.min(step, dist);
        Vec3 next = cur.add(diff.scale(step / dist));
        orb.setDeltaMovement(Vec3.ZERO);
        orb.setPos(next.x, next.y, next.z);
    }

}
