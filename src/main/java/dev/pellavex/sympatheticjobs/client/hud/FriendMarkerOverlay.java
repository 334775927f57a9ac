package dev.pellavex.sympatheticjobs.client.hud;

import dev.pellavex.sympatheticjobs.client.ClientFriendMarkers;
import dev.pellavex.sympatheticjobs.client.ClientJobsState;
import dev.pellavex.sympatheticjobs.common.config.JobsClientConfig;
import dev.pellavex.sympatheticjobs.common.network.FriendMarkerPayload;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.world.phys.Vec3;

/**
 * HUD strip of down-arrow markers pointing toward friends from the shared marker payload. A marker only
 * appears while its entity is not loaded client-side. The horizontal distance in blocks is centered below
 * the arrow; Guardian markers use their own colour.
 */
public final class FriendMarkerOverlay implements LayeredDraw.Layer {
    public static final FriendMarkerOverlay INSTANCE = new FriendMarkerOverlay();
    private static final double STRIP_Y = 0.12;  // fraction of screen height where markers ride
    private static final int SHAMAN_COLOUR = 0xFF55FF55;
    private static final int GUARDIAN_COLOUR = 0xFF5599FF;

    private FriendMarkerOverlay() {}

    @Override
    public void render(GuiGraphics graphics, DeltaTracker delta) {
        if (!ClientJobsState.enabled()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        if (!JobsClientConfig.showFriendMarkers()) return;
        List<FriendMarkerPayload.Marker> markers = ClientFriendMarkers.markers();
        if (markers.isEmpty()) return;

        Vec3 eye = mc.player.getEyePosition();
        float yaw = mc.player.getYRot();
        int w = graphics.guiWidth();
        int y = (int) (graphics.guiHeight() * STRIP_Y);

        for (FriendMarkerPayload.Marker m : markers) {
            // A loaded entity is visible in the world, so it gets no marker.
            if (mc.level != null && mc.level.getEntity(m.entityId()) != null) continue;  // loaded → no marker
            // atan2(-dx, dz) below matches the game's yaw, where 0 faces +Z and 90 faces -X.
            double dx = m.x() - eye.x;
            double dz = m.z() - eye.z;
            // Horizontal distance only; height difference is ignored.
            double dist = Math.sqrt(dx * dx + dz * dz);
            // World bearing relative to the current yaw, folded into -180..180.
            double bearing = Math.toDegrees(Math.atan2(-dx, dz)) - yaw;
            while (bearing < -180) bearing += 360;
            while (bearing > 180) bearing -= 360;
            // The loops above handle yaw of any magnitude. Bearings past ±90 pin to the nearer
            // screen edge, so friends behind the player still show.
            double clamped = Math.max(-90, Math.min(90, bearing));
            // With w = 320: the centre is 160, the span is ±140, and bearing 45 gives 160 + 0.5 ×
            // 140 = 230. The 20 px inset keeps the arrow and label on screen.
            int sx = (int) (w / 2.0 + (clamped / 90.0) * (w / 2.0 - 20));
            int colour = m.guardian() ? GUARDIAN_COLOUR : SHAMAN_COLOUR;
            String label = Math.round(dist) + "m";
            // The -2 roughly centres the arrow glyph on sx; the label sits 10 px below it.
            graphics.drawString(mc.font, "▼", sx - 2, y, colour, true);
            graphics.drawString(mc.font, label, sx - mc.font.width(label) / 2, y + 10, colour, true);
        }
    }
}
