// Stands in for the phone's sound device: this machine has none, so Java Sound (which
// MicroEmulator's media players use) gets its one mixer from here.
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/** Offers the single {@link SoundMixer}. */
public class SoundMixerProvider extends MixerProvider {
    private static final SoundMixer MIXER = new SoundMixer();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {MIXER.getMixerInfo()};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(MIXER.getMixerInfo())) {
            return MIXER;
        }
        throw new IllegalArgumentException("Mixer not supported: " + info);
    }
}
