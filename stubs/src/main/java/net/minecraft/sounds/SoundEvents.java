// 替身：代替 Minecraft 26.1 的 SoundEvents（只列出几种声音，各自登记在 BuiltInRegistries.SOUND_EVENT）。
package net.minecraft.sounds;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent NOTE_BLOCK_HARP = SoundEvent.of("block.note_block.harp");
    public static final SoundEvent NOTE_BLOCK_BELL = SoundEvent.of("block.note_block.bell");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = SoundEvent.of("entity.experience_orb.pickup");
}
