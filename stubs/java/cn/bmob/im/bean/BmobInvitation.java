// Stand-in for the Bmob IM friend invitation (only named in a listener signature).
package cn.bmob.im.bean;

import java.io.Serializable;

public class BmobInvitation implements Serializable {
	private static final long serialVersionUID = 1L;
}
