package gdtmodel;

/** JS args of Gdt.setChannel. */
public class ChannelConfig {
	public int channel;
}
