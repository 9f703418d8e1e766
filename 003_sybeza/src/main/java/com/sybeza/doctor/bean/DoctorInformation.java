/*
 * Plain bean for a doctor's practice details: a user id, a practice and a speciality each held as
 * an id with a separate name, plus an editlavelid and a degree. Ids and names are set
 * independently, so nothing here keeps practicename in step with practiceid or specialityname in
 * step with specialityid.
 */
package com.sybeza.doctor.bean;

public class DoctorInformation
{
		private int docinfoid;
		private String userid=null;
		private int practiceid;
		private String practicename=null;
		private int specialityid;
		private String specialityname=null;
		/**
		 * An int field, so it reads 0 when never set, as do docinfoid, practiceid and
		 * specialityid.
		 */
		private int editlavelid;
		private String degree=null;
		public String getDegree() {
			return degree;
		}
		public void setDegree(String degree) {
			this.degree = degree;
		}
		public int getDocinfoid() {
			return docinfoid;
		}
		public void setDocinfoid(int docinfoid) {
			this.docinfoid = docinfoid;
		}
		public int getEditlavelid() {
			return editlavelid;
		}
		public void setEditlavelid(int editlavelid) {
			this.editlavelid = editlavelid;
		}
		public int getPracticeid() {
			return practiceid;
		}
		public void setPracticeid(int practiceid) {
			this.practiceid = practiceid;
		}
		public int getSpecialityid() {
			return specialityid;
		}
		public void setSpecialityid(int specialityid) {
			this.specialityid = specialityid;
		}
		public String getUserid() {
			return userid;
		}
		public void setUserid(String userid) {
			this.userid = userid;
		}
		public String getPracticename() {
			return practicename;
		}
		public void setPracticename(String practicename) {
			this.practicename = practicename;
		}
		public String getSpecialityname() {
			return specialityname;
		}
		public void setSpecialityname(String specialityname) {
			this.specialityname = specialityname;
		}
}
