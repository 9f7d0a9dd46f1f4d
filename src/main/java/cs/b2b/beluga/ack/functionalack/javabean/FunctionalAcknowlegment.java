package cs.b2b.beluga.ack.functionalack.javabean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "information", "transactions" })
@XmlRootElement(name = "FunctionalAcknowlegment")
public class FunctionalAcknowlegment {

	// Marked required in the schema, but nothing here stops a null being set, so a null only fails
	// when the XML is checked against the schema.
	@XmlElement(name = "Information", required = true)
	protected FunctionalAcknowlegment.Information information;
	// A list, so the XML may repeat Transactions elements, one entry for each element, in document
	// order.
	@XmlElement(name = "Transactions", required = true)
	protected List<FunctionalAcknowlegment.Transactions> transactions;

	/**
	 * Gets the value of the information property.
	 *
	 * @return possible object is {@link FunctionalAcknowlegment.Information }
	 *
	 */
	public FunctionalAcknowlegment.Information getInformation() {
		return information;
	}

	/**
	 * Sets the value of the information property.
	 *
	 * @param value allowed object is {@link FunctionalAcknowlegment.Information }
	 *
	 */
	public void setInformation(FunctionalAcknowlegment.Information value) {
		this.information = value;
	}

	/**
	 * Gets the value of the transactions property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the transactions property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getTransactions().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link FunctionalAcknowlegment.Transactions }
	 *
	 *
	 */
	public List<FunctionalAcknowlegment.Transactions> getTransactions() {
		// Created lazily, so this getter never returns null; a document with no Transactions
		// elements yields an empty list.
		if (transactions == null) {
			transactions = new ArrayList<FunctionalAcknowlegment.Transactions>();
		}
		return this.transactions;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "senderId", "senderQualifier", "receiverId", "receiverQualifier", "origin",
			"acitonCode", "errorCode", "totalNumberOfTxn", "numberOfReceivedTxn", "numberOfAcceptedTxn", "remark" })
	public static class Information {

		// Every Information field is bound to the Java field directly, so the XML element order
		// comes from propOrder, not from the getter order.
		@XmlElement(name = "SenderId", required = true)
		protected String senderId;
		@XmlElement(name = "SenderQualifier", required = true)
		protected String senderQualifier;
		@XmlElement(name = "ReceiverId", required = true)
		protected String receiverId;
		@XmlElement(name = "ReceiverQualifier", required = true)
		protected String receiverQualifier;
		@XmlElement(name = "Origin", required = true)
		protected FunctionalAcknowlegment.Information.Origin origin;
		// The element name is spelled AcitonCode here but ActionCode in Transactions; renaming
		// either one changes which XML element binds.
		@XmlElement(name = "AcitonCode", required = true)
		protected String acitonCode;
		@XmlElement(name = "ErrorCode")
		protected String errorCode;
		// A primitive long holds the XML unsignedInt, whose range 0 to 4294967295 would overflow
		// an int. An absent element reads back as 0.
		@XmlElement(name = "TotalNumberOfTxn")
		@XmlSchemaType(name = "unsignedInt")
		protected long totalNumberOfTxn;
		// When the element is missing this also reads as 0, the same value as an explicit count of
		// zero.
		@XmlElement(name = "NumberOfReceivedTxn")
		@XmlSchemaType(name = "unsignedInt")
		protected long numberOfReceivedTxn;
		// This can only be told apart from an unset value by what the application itself has set.
		@XmlElement(name = "NumberOfAcceptedTxn")
		@XmlSchemaType(name = "unsignedInt")
		protected long numberOfAcceptedTxn;
		@XmlElement(name = "Remark")
		protected String remark;

		/**
		 * Gets the value of the senderId property.
		 *
		 * @return possible object is {@link String }
		 *
		 */
		public String getSenderId() {
			return senderId;
		}

		/**
		 * Sets the value of the senderId property.
		 *
		 * @param value allowed object is {@link String }
		 *
		 */
		public void setSenderId(String value) {
			this.senderId = value;
		}

		/**
		 * Gets the value of the senderQualifier property.
		 *
		 * @return possible object is {@link String }
		 *
		 */
		public String getSenderQualifier() {
			return senderQualifier;
		}

		/**
		 * Sets the value of the senderQualifier property.
		 *
		 * @param value allowed object is {@link String }
		 *
		 */
		public void setSenderQualifier(String value) {
			this.senderQualifier = value;
		}

		/**
		 * Gets the value of the receiverId property.
		 *
		 * @return possible object is {@link String }
		 *
		 */
		public String getReceiverId() {
			return receiverId;
		}

		/**
		 * Sets the value of the receiverId property.
		 *
		 * @param value allowed object is {@link String }
		 *
		 */
		public void setReceiverId(String value) {
			this.receiverId = value;
		}

		/**
		 * Gets the value of the receiverQualifier property.
		 *
		 * @return possible object is {@link String }
		 *
		 */
		public String getReceiverQualifier() {
			return receiverQualifier;
		}

		/**
		 * Sets the value of the receiverQualifier property.
		 *
		 * @param value allowed object is {@link String }
		 *
		 */
		public void setReceiverQualifier(String value) {
			this.receiverQualifier = value;
		}

		/**
		 * Gets the value of the origin property.
		 *
		 * @return possible object is {@link FunctionalAcknowlegment.Information.Origin }
		 *
		 */
		public FunctionalAcknowlegment.Information.Origin getOrigin() {
			return origin;
		}

		/**
		 * Sets the value of the origin property.
		 *
		 * @param value allowed object is {@link FunctionalAcknowlegment.Information.Origin }
		 *
		 */
		public void setOrigin(FunctionalAcknowlegment.Information.Origin value) {
			this.origin = value;
		}

		/**
		 * Gets the value of the acitonCode property.
		 *
		 * @return possible object is {@link String }
		 *
		 */
		public String getAcitonCode() {
			return acitonCode;
		}

		/**
		 * Sets the value of the acitonCode property.
		 *
		 * @param value allowed object is {@link String }
		 *
		 */
		public void setAcitonCode(String value) {
			this.acitonCode = value;
		}

		/**
		 * Gets the value of the errorCode property.
		 *
		 * @return possible object is {@link String }
		 *
		 */
		public String getErrorCode() {
			return errorCode;
		}

		/**
		 * Sets the value of the errorCode property.
		 *
		 * @param value allowed object is {@link String }
		 *
		 */
		public void setErrorCode(String value) {
			this.errorCode = value;
		}

		/**
		 * Gets the value of the totalNumberOfTxn property.
		 *
		 */
		public long getTotalNumberOfTxn() {
			return totalNumberOfTxn;
		}

		/**
		 * Sets the value of the totalNumberOfTxn property.
		 *
		 */
		public void setTotalNumberOfTxn(long value) {
			this.totalNumberOfTxn = value;
		}

		/**
		 * Gets the value of the numberOfReceivedTxn property.
		 *
		 */
		public long getNumberOfReceivedTxn() {
			return numberOfReceivedTxn;
		}

		/**
		 * Sets the value of the numberOfReceivedTxn property.
		 *
		 */
		public void setNumberOfReceivedTxn(long value) {
			this.numberOfReceivedTxn = value;
		}

		/**
		 * Gets the value of the numberOfAcceptedTxn property.
		 *
		 */
		public long getNumberOfAcceptedTxn() {
			return numberOfAcceptedTxn;
		}

		/**
		 * Sets the value of the numberOfAcceptedTxn property.
		 *
		 */
		public void setNumberOfAcceptedTxn(long value) {
			this.numberOfAcceptedTxn = value;
		}

		/**
		 * Gets the value of the remark property.
		 *
		 * @return possible object is {@link String }
		 *
		 */
		public String getRemark() {
			return remark;
		}

		/**
		 * Sets the value of the remark property.
		 *
		 * @param value allowed object is {@link String }
		 *
		 */
		public void setRemark(String value) {
			this.remark = value;
		}

		/**
		 * <p>
		 * Java class for anonymous complex type.
		 *
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "interchangeControlNumber", "groupControlNumber", "functionalIdentifierCode" })
		public static class Origin {

			// The only required field in this Origin; the group number and functional identifier
			// code may be absent and stay null.
			@XmlElement(name = "InterchangeControlNumber", required = true)
			protected String interchangeControlNumber;
			@XmlElement(name = "GroupControlNumber")
			protected String groupControlNumber;
			@XmlElement(name = "FunctionalIdentifierCode")
			protected String functionalIdentifierCode;

			/**
			 * Gets the value of the interchangeControlNumber property.
			 *
			 * @return possible object is {@link String }
			 *
			 */
			public String getInterchangeControlNumber() {
				return interchangeControlNumber;
			}

			/**
			 * Sets the value of the interchangeControlNumber property.
			 *
			 * @param value allowed object is {@link String }
			 *
			 */
			public void setInterchangeControlNumber(String value) {
				this.interchangeControlNumber = value;
			}

			/**
			 * Gets the value of the groupControlNumber property.
			 *
			 * @return possible object is {@link String }
			 *
			 */
			public String getGroupControlNumber() {
				return groupControlNumber;
			}

			/**
			 * Sets the value of the groupControlNumber property.
			 *
			 * @param value allowed object is {@link String }
			 *
			 */
			public void setGroupControlNumber(String value) {
				this.groupControlNumber = value;
			}

			/**
			 * Gets the value of the functionalIdentifierCode property.
			 *
			 * @return possible object is {@link String }
			 *
			 */
			public String getFunctionalIdentifierCode() {
				return functionalIdentifierCode;
			}

			/**
			 * Sets the value of the functionalIdentifierCode property.
			 *
			 * @param value allowed object is {@link String }
			 *
			 */
			public void setFunctionalIdentifierCode(String value) {
				this.functionalIdentifierCode = value;
			}

		}

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "origin", "actionCode", "errorCode", "errors", "remark" })
	public static class Transactions {

		// Transactions.Origin is a different class from Information.Origin, even though both bind
		// an element called Origin.
		@XmlElement(name = "Origin", required = true)
		protected FunctionalAcknowlegment.Transactions.Origin origin;
		@XmlElement(name = "ActionCode", required = true)
		protected String actionCode;
		@XmlElement(name = "ErrorCode")
		protected String errorCode;
		// This can repeat once for each error. Each Errors entry wraps exactly one Segment.
		@XmlElement(name = "Errors")
		protected List<FunctionalAcknowlegment.Transactions.Errors> errors;
		// Typed as Object, so JAXB may hand back a DOM element or other node rather than a String
		// when reading.
		@XmlElement(name = "Remark")
		protected Object remark;

		/**
		 * Gets the value of the origin property.
		 *
		 * @return possible object is {@link FunctionalAcknowlegment.Transactions.Origin }
		 *
		 */
		public FunctionalAcknowlegment.Transactions.Origin getOrigin() {
			return origin;
		}

		/**
		 * Sets the value of the origin property.
		 *
		 * @param value allowed object is {@link FunctionalAcknowlegment.Transactions.Origin }
		 *
		 */
		public void setOrigin(FunctionalAcknowlegment.Transactions.Origin value) {
			this.origin = value;
		}

		/**
		 * Gets the value of the actionCode property.
		 *
		 * @return possible object is {@link String }
		 *
		 */
		public String getActionCode() {
			return actionCode;
		}

		/**
		 * Sets the value of the actionCode property.
		 *
		 * @param value allowed object is {@link String }
		 *
		 */
		public void setActionCode(String value) {
			this.actionCode = value;
		}

		/**
		 * Gets the value of the errorCode property.
		 *
		 * @return possible object is {@link String }
		 *
		 */
		public String getErrorCode() {
			return errorCode;
		}

		/**
		 * Sets the value of the errorCode property.
		 *
		 * @param value allowed object is {@link String }
		 *
		 */
		public void setErrorCode(String value) {
			this.errorCode = value;
		}

		/**
		 * Gets the value of the errors property.
		 *
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot.
		 * Therefore any modification you make to the returned list will be present
		 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
		 * for the errors property.
		 *
		 * <p>
		 * For example, to add a new item, do as follows:
		 *
		 * <pre>
		 * getErrors().add(newItem);
		 * </pre>
		 *
		 *
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link FunctionalAcknowlegment.Transactions.Errors }
		 *
		 *
		 */
		public List<FunctionalAcknowlegment.Transactions.Errors> getErrors() {
			// Created lazily like the transactions list, so callers add errors through this getter
			// and never get null.
			if (errors == null) {
				errors = new ArrayList<FunctionalAcknowlegment.Transactions.Errors>();
			}
			return this.errors;
		}

		/**
		 * Gets the value of the remark property.
		 *
		 * @return possible object is {@link Object }
		 *
		 */
		public Object getRemark() {
			return remark;
		}

		/**
		 * Sets the value of the remark property.
		 *
		 * @param value allowed object is {@link Object }
		 *
		 */
		public void setRemark(Object value) {
			this.remark = value;
		}

		/**
		 * <p>
		 * Java class for anonymous complex type.
		 *
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "segment" })
		public static class Errors {

			// Required, but still null until it is set; one Errors entry reports one segment.
			@XmlElement(name = "Segment", required = true)
			protected FunctionalAcknowlegment.Transactions.Errors.Segment segment;

			/**
			 * Gets the value of the segment property.
			 *
			 * @return possible object is {@link FunctionalAcknowlegment.Transactions.Errors.Segment }
			 *
			 */
			public FunctionalAcknowlegment.Transactions.Errors.Segment getSegment() {
				return segment;
			}

			/**
			 * Sets the value of the segment property.
			 *
			 * @param value allowed object is {@link FunctionalAcknowlegment.Transactions.Errors.Segment }
			 *
			 */
			public void setSegment(FunctionalAcknowlegment.Transactions.Errors.Segment value) {
				this.segment = value;
			}

			/**
			 * <p>
			 * Java class for anonymous complex type.
			 *
			 */
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = { "id", "position", "errorCode", "field", "remark" })
			public static class Segment {

				@XmlElement(name = "ID")
				protected String id;
				// Read as 0 when the element is absent, so position 0 cannot be told apart from no
				// position given.
				@XmlElement(name = "Position")
				@XmlSchemaType(name = "unsignedInt")
				protected long position;
				@XmlElement(name = "ErrorCode")
				protected String errorCode;
				// Created lazily through getField, so the list may be empty when a segment has
				// errors but no field detail.
				@XmlElement(name = "Field")
				protected List<FunctionalAcknowlegment.Transactions.Errors.Segment.Field> field;
				// Typed as Object like the other remarks, so the value read back may not be a
				// String.
				@XmlElement(name = "Remark")
				protected Object remark;

				/**
				 * Gets the value of the id property.
				 *
				 * @return possible object is {@link String }
				 *
				 */
				public String getID() {
					return id;
				}

				/**
				 * Sets the value of the id property.
				 *
				 * @param value allowed object is {@link String }
				 *
				 */
				public void setID(String value) {
					this.id = value;
				}

				/**
				 * Gets the value of the position property.
				 *
				 */
				public long getPosition() {
					return position;
				}

				/**
				 * Sets the value of the position property.
				 *
				 */
				public void setPosition(long value) {
					this.position = value;
				}

				/**
				 * Gets the value of the errorCode property.
				 *
				 * @return possible object is {@link String }
				 *
				 */
				public String getErrorCode() {
					return errorCode;
				}

				/**
				 * Sets the value of the errorCode property.
				 *
				 * @param value allowed object is {@link String }
				 *
				 */
				public void setErrorCode(String value) {
					this.errorCode = value;
				}

				/**
				 * Gets the value of the field property.
				 *
				 * <p>
				 * This accessor method returns a reference to the live list, not a snapshot.
				 * Therefore any modification you make to the returned list will be present
				 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
				 * for the field property.
				 *
				 * <p>
				 * For example, to add a new item, do as follows:
				 *
				 * <pre>
				 * getField().add(newItem);
				 * </pre>
				 *
				 *
				 * <p>
				 * Objects of the following type(s) are allowed in the list
				 * {@link FunctionalAcknowlegment.Transactions.Errors.Segment.Field }
				 *
				 *
				 */
				public List<FunctionalAcknowlegment.Transactions.Errors.Segment.Field> getField() {
					// Lazy creation means a Segment read with no Field elements returns an empty
					// list, not null.
					if (field == null) {
						field = new ArrayList<FunctionalAcknowlegment.Transactions.Errors.Segment.Field>();
					}
					return this.field;
				}

				/**
				 * Gets the value of the remark property.
				 *
				 * @return possible object is {@link Object }
				 *
				 */
				public Object getRemark() {
					return remark;
				}

				/**
				 * Sets the value of the remark property.
				 *
				 * @param value allowed object is {@link Object }
				 *
				 */
				public void setRemark(Object value) {
					this.remark = value;
				}

				/**
				 * <p>
				 * Java class for anonymous complex type.
				 *
				 */
				@XmlAccessorType(XmlAccessType.FIELD)
				@XmlType(name = "", propOrder = { "position", "compositePosition", "errorCode", "origData", "remark" })
				public static class Field {

					// Primitive, so a Field always writes a Position element, with 0 if it was
					// never set.
					@XmlElement(name = "Position")
					@XmlSchemaType(name = "unsignedInt")
					protected long position;
					// This is a boxed Long, not a primitive, so null leaves the element out; that
					// marks a field that is not inside a composite.
					@XmlElement(name = "CompositePosition")
					@XmlSchemaType(name = "unsignedInt")
					protected Long compositePosition;
					// The one required Field value. The schema does not allow a field error
					// without a code.
					@XmlElement(name = "ErrorCode", required = true)
					protected String errorCode;
					@XmlElement(name = "OrigData")
					protected String origData;
					@XmlElement(name = "Remark")
					protected Object remark;

					/**
					 * Gets the value of the position property.
					 *
					 */
					public long getPosition() {
						return position;
					}

					/**
					 * Sets the value of the position property.
					 *
					 */
					public void setPosition(long value) {
						this.position = value;
					}

					/**
					 * Gets the value of the compositePosition property.
					 *
					 * @return possible object is {@link Long }
					 *
					 */
					public Long getCompositePosition() {
						return compositePosition;
					}

					/**
					 * Sets the value of the compositePosition property.
					 *
					 * @param value allowed object is {@link Long }
					 *
					 */
					public void setCompositePosition(Long value) {
						this.compositePosition = value;
					}

					/**
					 * Gets the value of the errorCode property.
					 *
					 * @return possible object is {@link String }
					 *
					 */
					public String getErrorCode() {
						return errorCode;
					}

					/**
					 * Sets the value of the errorCode property.
					 *
					 * @param value allowed object is {@link String }
					 *
					 */
					public void setErrorCode(String value) {
						this.errorCode = value;
					}

					/**
					 * Gets the value of the origData property.
					 *
					 * @return possible object is {@link String }
					 *
					 */
					public String getOrigData() {
						return origData;
					}

					/**
					 * Sets the value of the origData property.
					 *
					 * @param value allowed object is {@link String }
					 *
					 */
					public void setOrigData(String value) {
						this.origData = value;
					}

					/**
					 * Gets the value of the remark property.
					 *
					 * @return possible object is {@link Object }
					 *
					 */
					public Object getRemark() {
						return remark;
					}

					/**
					 * Sets the value of the remark property.
					 *
					 * @param value allowed object is {@link Object }
					 *
					 */
					public void setRemark(Object value) {
						this.remark = value;
					}

				}

			}

		}

		/**
		 * <p>
		 * Java class for anonymous complex type.
		 *
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "sequence", "controlNumber", "messageType", "version", "release", "agency",
				"associationAssignedCode" })
		public static class Origin {

			// Sequence is a primitive long and defaults to 0 when it is absent from the XML.
			@XmlElement(name = "Sequence")
			@XmlSchemaType(name = "unsignedInt")
			protected long sequence;
			// ControlNumber and MessageType are required; version, release, agency and association
			// code are optional and stay null when absent.
			@XmlElement(name = "ControlNumber", required = true)
			protected String controlNumber;
			@XmlElement(name = "MessageType", required = true)
			protected String messageType;
			@XmlElement(name = "Version")
			protected String version;
			@XmlElement(name = "Release")
			protected String release;
			@XmlElement(name = "Agency")
			protected String agency;
			@XmlElement(name = "AssociationAssignedCode")
			protected String associationAssignedCode;

			/**
			 * Gets the value of the sequence property.
			 *
			 */
			public long getSequence() {
				return sequence;
			}

			/**
			 * Sets the value of the sequence property.
			 *
			 */
			public void setSequence(long value) {
				this.sequence = value;
			}

			/**
			 * Gets the value of the controlNumber property.
			 *
			 * @return possible object is {@link String }
			 *
			 */
			public String getControlNumber() {
				return controlNumber;
			}

			/**
			 * Sets the value of the controlNumber property.
			 *
			 * @param value allowed object is {@link String }
			 *
			 */
			public void setControlNumber(String value) {
				this.controlNumber = value;
			}

			/**
			 * Gets the value of the messageType property.
			 *
			 * @return possible object is {@link String }
			 *
			 */
			public String getMessageType() {
				return messageType;
			}

			/**
			 * Sets the value of the messageType property.
			 *
			 * @param value allowed object is {@link String }
			 *
			 */
			public void setMessageType(String value) {
				this.messageType = value;
			}

			/**
			 * Gets the value of the version property.
			 *
			 * @return possible object is {@link String }
			 *
			 */
			public String getVersion() {
				return version;
			}

			/**
			 * Sets the value of the version property.
			 *
			 * @param value allowed object is {@link String }
			 *
			 */
			public void setVersion(String value) {
				this.version = value;
			}

			/**
			 * Gets the value of the release property.
			 *
			 * @return possible object is {@link String }
			 *
			 */
			public String getRelease() {
				return release;
			}

			/**
			 * Sets the value of the release property.
			 *
			 * @param value allowed object is {@link String }
			 *
			 */
			public void setRelease(String value) {
				this.release = value;
			}

			/**
			 * Gets the value of the agency property.
			 *
			 * @return possible object is {@link String }
			 *
			 */
			public String getAgency() {
				return agency;
			}

			/**
			 * Sets the value of the agency property.
			 *
			 * @param value allowed object is {@link String }
			 *
			 */
			public void setAgency(String value) {
				this.agency = value;
			}

			/**
			 * Gets the value of the associationAssignedCode property.
			 *
			 * @return possible object is {@link String }
			 *
			 */
			public String getAssociationAssignedCode() {
				return associationAssignedCode;
			}

			/**
			 * Sets the value of the associationAssignedCode property.
			 *
			 * @param value allowed object is {@link String }
			 *
			 */
			public void setAssociationAssignedCode(String value) {
				this.associationAssignedCode = value;
			}

		}

	}

}
