package gdtmodel;

/** JS args of Gdt.interactionFullScreen. */
public class InteractionFullScreenConfig {
	public String codeId;
}
