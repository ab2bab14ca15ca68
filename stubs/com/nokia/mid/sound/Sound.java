/*
 * Stand-in for the Nokia sound API class of this name, which no package registry serves.
 * The phone's speaker is a device: this plays nothing and only keeps the state the game reads
 * (0 while playing, 1 when stopped).
 */
package com.nokia.mid.sound;

public class Sound
{
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type)
	{
	}

	public void play(int loop)
	{
		state = SOUND_PLAYING;
	}

	public void stop()
	{
		state = SOUND_STOPPED;
	}

	public void setGain(int gain)
	{
	}

	public int getState()
	{
		return state;
	}
}
