/*
 * Defines the C2D_MESSAGE permission name as a string constant.
 */
package jp.co.telrarel.duelmastersplays;

public final class Manifest
{
	public final static class permission
	{
		public final static String C2D_MESSAGE = "jp.co.telrarel.duelmastersplays.permission.C2D_MESSAGE";
	}
}
