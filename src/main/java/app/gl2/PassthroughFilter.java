package app.gl2;

/**
 * Declares nothing beyond what it inherits from m_2.
 */
public class PassthroughFilter extends com.torletro.clgpuimage.m_2 {
}
