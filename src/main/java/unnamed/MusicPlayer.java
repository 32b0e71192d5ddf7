/*
 * Loads the MIDI tracks named in trackNames from the jar root into prefetched players at
 * construction and plays at most one at a time. playTrack starts a track only when no player is
 * running and both device flags are set; playerUpdate clears or sets those flags as the device is
 * lost or regained.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener
{
    public boolean available = false;
    
    private Player[] players;
    
    private VolumeControl[] volumeControls;
    
    private boolean ready;
    
    public String[] trackNames = { "Intro.mid", "Bground.mid" };

    public int trackCount = trackNames.length;
    
    private void initPlayers()
    {
        this.players = new Player[ this.trackCount ];
        this.volumeControls = new VolumeControl[ this.trackCount ];
        for ( int i = 0; i < trackCount; i++ )
        {
            // A failure while creating or preparing a track is swallowed, so that track's players
            // entry can stay null and is skipped by the null checks below.
            try {
                String name = "/" +  this.trackNames[i];
                InputStream is = getClass().getResourceAsStream( name );
                this.players[ i ] = Manager.createPlayer( is, "audio/midi" );
                if ( this.players[ i ] != null )
                {
                    this.players[ i ].realize();
                    this.players[ i ].prefetch();
                    this.players[ i ].setLoopCount( 1 );
                }
            } catch ( Exception e ) { }
            if ( this.players[ i ] != null )
                this.players[ i ].addPlayerListener( this );
            try {
        		// Stays null when the control cannot be obtained, including when the player is
        		// missing.
        		this.volumeControls[ i ] = (VolumeControl) this.players[ i ].getControl( "VolumeControl" );
            } catch ( Exception e ) { }
        }
    }
    
    public final void stopTrack( int trackIndex )
    {
        if ( this.players[ trackIndex ] != null )
            if ( this.players[ trackIndex ].getState() == Player.STARTED )
                try {
                    this.players[ trackIndex ].stop();
                } catch ( Exception e ) { 
                    try { this.players[ trackIndex ].stop();
                    } catch ( Exception e1 ) {}
                }
    }

    public final void playTrack( int track, int loopCount )
    {
        try
        {
            // For a missing player this throws, and the outer catch turns the request into a
            // no-op.
            this.players[ track ].setLoopCount( loopCount );
            boolean isPlaying = false;
            for ( int i = 0; i < this.trackCount; i++ )
                if ( this.players[ i ] != null && this.players[ i ].getState() == Player.STARTED )
                    isPlaying = true;
            // A request made while any track is STARTED is dropped, not queued; a track is only
            // started from REALIZED or PREFETCHED.
            if ( !isPlaying && this.players[ track ] != null && this.available && this.ready )
            {
                try {
                    if ( this.players[ track ].getState() == Player.PREFETCHED || this.players[ track ].getState() == Player.REALIZED )
                        this.players[ track ].start();
                } catch ( Exception e ) { }
            }
        }
        catch ( Exception e ) { }
    }
    public final void playerUpdate( Player player, String event, Object eventData )
    {
        if ( event == PlayerListener.DEVICE_UNAVAILABLE )
        {
            this.available = false;
            this.ready = false;
        }
        else if ( event == PlayerListener.DEVICE_AVAILABLE )
        {
            this.available = true;
            this.ready = true;
        }
    }

    public MusicPlayer()
    {    
        initPlayers();
        this.available = true;
        this.ready = true;
    }
}
