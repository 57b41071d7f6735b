// Stand-in for the Android WebRTC binding (org.webrtc, older API): no media or ICE engine, see PeerConnection.
package org.webrtc;

import java.util.LinkedList;

/** A labelled set of audio and video tracks. The tracks carry no media. */
public class MediaStream {
	public final LinkedList<AudioTrack> audioTracks = new LinkedList<AudioTrack>();
	public final LinkedList<VideoTrack> videoTracks = new LinkedList<VideoTrack>();
	private final String label;

	MediaStream(String label) {
		this.label = label;
	}

	public boolean addTrack(AudioTrack track) {
		return audioTracks.add(track);
	}

	public boolean addTrack(VideoTrack track) {
		return videoTracks.add(track);
	}

	public String label() {
		return label;
	}

	@Override
	public String toString() {
		return "[" + label + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
	}
}
