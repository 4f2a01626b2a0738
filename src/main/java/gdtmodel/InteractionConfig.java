package gdtmodel;

/** JS args of Gdt.interaction. */
public class InteractionConfig {
	public String codeId;
}
