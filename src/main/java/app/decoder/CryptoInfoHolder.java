/*
 * Keeps a framework MediaCodec.CryptoInfo alongside plain copies of the values written into it, so
 * callers can read back subsample sizes, key, IV, mode and pattern blocks. set writes each value
 * both to the public fields and to the CryptoInfo. On API 24 and later the encryption pattern goes
 * through a nested holder that reuses one Pattern object. addClearDataBytes changes the first
 * subsample's clear byte count in place, and getFrameworkCryptoInfo hands out the shared
 * CryptoInfo.
 */
package app.decoder;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import android.media.MediaCodec;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/** Holds a {@link MediaCodec.CryptoInfo} together with the values it was set to. */
public final class CryptoInfoHolder {

  public final @Nullable PatternHolder patternHolder;
  public final MediaCodec.CryptoInfo cryptoInfo;

  public @Nullable int[] numBytesOfClearData;
  public @Nullable int[] numBytesOfEncryptedData;
  public @Nullable byte[] key;
  public @Nullable byte[] iv;
  public int mode;
  public int encryptedBlocks;
  public int clearBlocks;

  public CryptoInfoHolder() {
    cryptoInfo = new MediaCodec.CryptoInfo();
    // The pattern holder exists only on API 24 and later. On older devices it stays null and no
    // pattern is applied.
    patternHolder = Util.SDK_INT >= Build.VERSION_CODES.N ? new PatternHolder(cryptoInfo) : null;
  }

  /**
   * Adds {@code clearDataCount} to the clear data count of the first subsample. If
   * {@code clearDataCount} is zero, this method is a no-op.
   *
   * @param clearDataCount The number of clear data bytes to add.
   */
  public void addClearDataBytes(int clearDataCount) {
    if (clearDataCount == 0) {
      return;
    }
    // When there is no clear-data array yet, a one-element array is created and also assigned to
    // cryptoInfo, so the addition below shows up in both. For example, adding 5 and then 3 leaves
    // 8 in element zero.
    if (numBytesOfClearData == null) {
      numBytesOfClearData = new int[1];
      cryptoInfo.numBytesOfClearData = numBytesOfClearData;
    }
    numBytesOfClearData[0] += clearDataCount;
  }

  /** Sets the fields of the holder. */
  public void set(
      int numSubSamples,
      int[] numBytesOfClearData,
      int[] numBytesOfEncryptedData,
      byte[] key,
      byte[] iv,
      int cryptoMode,
      int encryptedBlocks,
      int clearBlocks) {
    this.numSubSamples = numSubSamples;
    this.numBytesOfClearData = numBytesOfClearData;
    this.numBytesOfEncryptedData = numBytesOfEncryptedData;
    this.key = key;
    this.iv = iv;
    mode = cryptoMode;
    this.encryptedBlocks = encryptedBlocks;
    this.clearBlocks = clearBlocks;
    cryptoInfo.numSubSamples = numSubSamples;
    cryptoInfo.numBytesOfClearData = numBytesOfClearData;
    cryptoInfo.numBytesOfEncryptedData = numBytesOfEncryptedData;
    cryptoInfo.key = key;
    cryptoInfo.iv = iv;
    cryptoInfo.mode = cryptoMode;
    // The pattern is applied after the other fields, and only where the holder exists. The plain
    // encryptedBlocks and clearBlocks fields are still kept on every API level.
    if (Util.SDK_INT >= Build.VERSION_CODES.N) {
      PatternHolder.applyPattern(Assertions.checkNotNull(patternHolder), encryptedBlocks, clearBlocks);
    }
  }

  /** Returns the {@link MediaCodec.CryptoInfo} held by this instance. */
  public MediaCodec.CryptoInfo getFrameworkCryptoInfo() {
    return cryptoInfo;
  }

  @RequiresApi(Build.VERSION_CODES.N)
  public static final class PatternHolder {

    public final MediaCodec.CryptoInfo cryptoInfo;
    public final MediaCodec.CryptoInfo.Pattern pattern;

    public PatternHolder(MediaCodec.CryptoInfo cryptoInfo) {
      this.cryptoInfo = cryptoInfo;
      pattern = new MediaCodec.CryptoInfo.Pattern(0, 0);
    }

    public final void setPattern(int encryptedBlocks, int clearBlocks) {
      pattern.set(encryptedBlocks, clearBlocks);
      cryptoInfo.setPattern(pattern);
    }

    public static void applyPattern(
        PatternHolder patternHolder, int encryptedBlocks, int clearBlocks) {
      patternHolder.setPattern(encryptedBlocks, clearBlocks);
    }
  }

  public int numSubSamples;
}
