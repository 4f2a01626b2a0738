package gdtmodel;

/** JS args of Gdt.rewardVideo. */
public class RewardVideoConfig {
	public String codeId;
	public boolean volumeOn;
	public String userId;
	public String extraInfo;
}
