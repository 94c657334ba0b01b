/*
 * Holds a serializable list of Model entries. Each Model has a name, description, thumbnail,
 * support count and a list of ModelData items, each pairing a source string with content. The
 * three levels nest as inner classes, so building them goes bean.new Model() and then model.new
 * ModelData(), and each level keeps a reference to the one above.
 */
package com.mivaro.babeshow.core.babyshow.model;

import java.io.Serializable;
import java.util.List;

public class ModelBean implements Serializable {

	private static final long serialVersionUID = 6455202261625391877L;

	public List<Model> modellist;

	public List<Model> getModellist() {
		return modellist;
	}

	public void setModellist(List<Model> modellist) {
		this.modellist = modellist;
	}

	/**
	 * Inner, not static, so serializing a Model also writes its enclosing ModelBean through the
	 * hidden outer reference.
	 */
	public class Model implements Serializable {
		private static final long serialVersionUID = 7254693998739837992L;

		private String modelName;

		private String modelDescription;

		private String modelThumnail;

		/**
		 * The support count is a String; parse it before doing any arithmetic on it.
		 */
		private String modelSupportCount;

		private List<ModelData> modelDatalist;

		public String getModelName() {
			return modelName;
		}

		public void setModelName(String modelName) {
			this.modelName = modelName;
		}

		public String getModelDescription() {
			return modelDescription;
		}

		public void setModelDescription(String modelDescription) {
			this.modelDescription = modelDescription;
		}

		public String getModelThumnail() {
			return modelThumnail;
		}

		public void setModelThumnail(String modelThumnail) {
			this.modelThumnail = modelThumnail;
		}

		public String getModelSupportCount() {
			return modelSupportCount;
		}

		public void setModelSupportCount(String modelSupportCount) {
			this.modelSupportCount = modelSupportCount;
		}

		public List<ModelData> getModelDatalist() {
			return modelDatalist;
		}

		public void setModelDatalist(List<ModelData> modelDatalist) {
			this.modelDatalist = modelDatalist;
		}

		/**
		 * No serialVersionUID is declared here, so serialization uses one computed from the class
		 * structure. That value changes whenever the class's members change.
		 */
		public class ModelData implements Serializable {
			private String modelSrc;

			private String modelContent;

			public String getModelSrc() {
				return modelSrc;
			}

			public void setModelSrc(String modelSrc) {
				this.modelSrc = modelSrc;
			}

			public String getModelContent() {
				return modelContent;
			}

			public void setModelContent(String modelContent) {
				this.modelContent = modelContent;
			}

		}
	}
}
