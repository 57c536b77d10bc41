// Stand-in for Minecraft's Player: a level, a position, an inventory, an open menu, and chat/sound output.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player {
    private final Level level;
    private final Inventory inventory;
    private Vec3 position;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, Vec3 position, Inventory shared) {
        this.level = level;
        this.position = position;
        this.inventory = shared == null ? new Inventory(this) : new Inventory(this, shared);
    }

    public Level level() {
        return level;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public double distanceToSqr(double x, double y, double z) {
        Vec3 p = position();
        double dx = p.x - x, dy = p.y - y, dz = p.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[chat] " + message.getString());
    }

    public void displayClientMessage(Component message, boolean overlay) {
        // The overlay flag is ignored here, whereas Minecraft shows overlay messages above the
        // hotbar rather than in chat.
        System.out.println("[chat] " + message.getString());
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Volume and pitch are ignored.
        System.out.println("[sound] " + sound.location());
    }
}
