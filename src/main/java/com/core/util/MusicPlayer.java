/*
 * Plays at most one looping music track plus fire-and-forget sounds, with a separate mute flag for
 * each. playMusic takes the track from AssetLoader's manager when it was queued as Music;
 * otherwise it opens the file once and keeps it in a map. pause, resume and the music mute act on
 * the current track only.
 */
package com.core.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Background music and one-shot sounds, by the file names given to AssetLoader.loadSound/loadMusic.
 * The AssetLoader is looked up on use, because init() runs before it exists.
 */
public final class MusicPlayer {
    /**
     * Tracks not queued as Music (u_open_pack_1.mp3 is queued as a Sound), opened on first play.
     */
    private static final ObjectMap<String, Music> opened = new ObjectMap<>();
    /**
     * This is the track playing or paused now; musicName is its file name, used to skip repeat
     * requests.
     */
    private static Music music;
    private static String musicName;
    private static boolean soundMuted;
    private static boolean musicMuted;

    private MusicPlayer() {
    }

    public static void init() {
        music = null;
        musicName = null;
        soundMuted = false;
        musicMuted = false;
    }

    public static void setSoundMuted(boolean muted) {
        soundMuted = muted;
    }

    /**
     * Muting pauses the current track, unmuting resumes it.
     */
    public static void setMusicMuted(boolean muted) {
        musicMuted = muted;
        if (muted) {
            pause();
        } else {
            resume();
        }
    }

    public static void pause() {
        if (music != null) {
            music.pause();
        }
    }

    public static void resume() {
        // A muted player keeps its track paused, so resume plays it only when music is not muted.
        if (music != null && !musicMuted) {
            music.play();
        }
    }

    public static void playMusic(String file) {
        playMusic(file, 1f);
    }

    /**
     * Loops file, replacing the current track; the current track itself is left alone.
     */
    public static void playMusic(String file, float volume) {
        // A request for the track that is already current returns without changing its volume.
        if (file.equals(musicName)) {
            return;
        }
        if (music != null) {
            music.stop();
        }
        AssetManager manager = AssetLoader.instance.getManager();
        String path = AssetLoader.soundPath(file);
        if (manager.isLoaded(path, Music.class)) {
            music = manager.get(path, Music.class);
        } else {
            music = opened.get(file);
            if (music == null) {
                // This track is not held by the manager, so it stays open in the map and is reused
                // on later calls.
                music = Gdx.audio.newMusic(Gdx.files.internal(path));
                opened.put(file, music);
            }
        }
        musicName = file;
        music.setLooping(true);
        music.setVolume(volume);
        // When music is muted, the new track is set up but waits for setMusicMuted(false) to
        // start.
        if (!musicMuted) {
            music.play();
        }
    }

    public static void stopMusic(String file) {
        // Only the current track can be stopped; other names are ignored.
        if (file.equals(musicName)) {
            music.stop();
            music = null;
            musicName = null;
        }
    }

    public static void playSound(String file) {
        playSound(file, 1f);
    }

    public static void playSound(String file, float volume) {
        // Sounds played while muted are dropped, not delayed.
        if (soundMuted) {
            return;
        }
        // The sound must have been loaded through loadSound, because manager.get throws for one
        // that is not.
        AssetLoader.instance.getManager().get(AssetLoader.soundPath(file), Sound.class).play(volume);
    }
}
