package jp.co.telrarel.duelmastersplays.resources;

public final class R
{
	private R() {}

	public static final class drawable
	{
		private drawable() {}
		
		public static final int notification_icon = 0x7f07008f;
	}
	
	public static final class string
	{
		private string() {}

		public static final int app_id = 0x7f0d001b;
	}
}
