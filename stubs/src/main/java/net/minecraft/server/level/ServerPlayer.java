// 替身：代替 Minecraft 26.1 的 ServerPlayer：收到的聊天、动作条与声音打印到标准输出；标题经它的连接。
package net.minecraft.server.level;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final Level level;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();

    public ServerPlayer(Level level, double x, double y, double z) {
        super(x, y, z);
        this.level = level;
    }

    public Level level() { return level; }

    @Override
    public void sendSystemMessage(Component message) {
        ClickEvent click = message.getStyle().getClickEvent();
        System.out.println("[chat] " + message.getString() + (click == null ? "" : " " + click));
    }

    public void sendOverlayMessage(Component message) {
        System.out.println("[actionbar] " + message.getString());
    }

    /**
     * Takes only sound and volume; Minecraft's version also takes a SoundSource and pitch.
     */
    public void playNotifySound(SoundEvent sound, float volume) {
        System.out.println("[sound] " + sound.location() + " " + volume);
    }
}
