package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound slots played through MIDP's media API. muted is the player's choice of no sound: nothing
 * starts while it is set. soundEnabled says whether the device has the media API at all. A sound
 * that the device can't open or play is skipped, never fatal.
 */
public final class SoundManager {
    public boolean muted;
    public boolean soundEnabled;
    /**
     * 0 to 100, applied to every player.
     */
    public int volume = 100;
    private final String[] paths;
    private final int[] loops;
    private final long[] startTimes;
    private final Player[] players;
    /**
     * The slot started last: the one stop and pause act on.
     */
    private int current = -1;
    private boolean paused;

    public SoundManager(final int slots) {
        this.paths = new String[slots];
        this.loops = new int[slots];
        this.startTimes = new long[slots];
        this.players = new Player[slots];
        try {
            Class.forName("javax.microedition.media.Manager");
            this.soundEnabled = true;
        }
        catch (Throwable ex) {}
    }

    /**
     * Registers a sound resource: loops as Player.setLoopCount takes it (-1 for ever), startTime
     * the media time it starts at, -1 to go on from where it was.
     */
    public void addSound(final int slot, final String path, final int loops, final long startTime) {
        this.paths[slot] = path;
        this.loops[slot] = loops;
        this.startTimes[slot] = startTime;
    }

    /**
     * Opens the slot's player once, ahead of its first play.
     */
    public Player preload(final int slot) {
        Player player = this.players[slot];
        if (this.soundEnabled && (player == null || player.getState() == Player.CLOSED)) {
            try {
                final InputStream in = this.getClass().getResourceAsStream(this.paths[slot]);
                player = Manager.createPlayer(in, this.paths[slot].endsWith(".mid") ? "audio/midi" : "audio/amr");
                player.prefetch();
                this.applyVolume(player);
            }
            catch (Exception ex) {
                // No player for this kind of sound, or the resource can't be opened.
                player = null;
            }
            this.players[slot] = player;
        }
        return player;
    }

    public void play(final int slot) {
        if (this.muted || this.isPlaying(slot)) {
            return;
        }
        final Player player = this.preload(slot);
        if (player != null) {
            try {
                player.setLoopCount(this.loops[slot]);
                if (this.startTimes[slot] >= 0) {
                    player.setMediaTime(this.startTimes[slot]);
                }
                player.start();
                this.current = slot;
                this.paused = false;
            }
            catch (Exception ex) {
                this.players[slot] = null;
            }
        }
    }

    public boolean isPlaying(final int slot) {
        return this.players[slot] != null && this.players[slot].getState() == Player.STARTED;
    }

    private void stopSlot(final int slot) {
        try {
            this.players[slot].stop();
        }
        catch (Exception ex) {}
    }

    /**
     * Stops the sound started last.
     */
    public void stop() {
        if (this.current >= 0) {
            this.stopSlot(this.current);
        }
    }

    public void stopAll() {
        for (int i = 0; i < this.players.length; ++i) {
            this.stopSlot(i);
        }
        this.paused = false;
    }

    /**
     * Stops the sound started last if it plays, so that resume can start it again.
     */
    public void pause() {
        if (this.current >= 0 && this.isPlaying(this.current)) {
            this.stop();
            this.paused = true;
        }
    }

    public void resume() {
        if (this.paused) {
            this.paused = false;
            this.play(this.current);
        }
    }

    public void setVolume(final int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        for (int i = 0; i < this.players.length; ++i) {
            this.applyVolume(this.players[i]);
        }
    }

    private void applyVolume(final Player player) {
        if (player != null) {
            final VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(this.volume);
            }
        }
    }
}
