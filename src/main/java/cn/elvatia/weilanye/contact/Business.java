/*
 * Holds one business's name, url, phone number and VoIP account. It is Serializable so that a
 * whole Business can travel as an Intent extra; the call screen receives it under the key b.
 */
package cn.elvatia.weilanye.contact;

import java.io.Serializable;

public class Business implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String url;
	private String phone;
	private String voip;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getVoip() {
		return voip;
	}

	public void setVoip(String voip) {
		this.voip = voip;
	}
}
