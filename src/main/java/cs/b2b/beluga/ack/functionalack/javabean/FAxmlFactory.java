/*
 * Supplies a no-argument creation method for every class in the FunctionalAcknowlegment XML
 * binding: the root and its nested Information, Origin, Transactions, Errors, Segment and Field
 * types. The @XmlRegistry annotation marks it as the object factory JAXB looks for in this
 * package. Each method returns a fresh, empty instance with no properties set. The factory keeps
 * no state, so calls may come in any order and any number of times.
 */
package cs.b2b.beluga.ack.functionalack.javabean;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class FAxmlFactory {

    /**
     * JAXB and callers need this public no-argument constructor to instantiate the registry.
     */
    public FAxmlFactory() {
    }

    /**
     * Create a new FunctionalAcknowlegment.Information object.
     * 
     */
    public FunctionalAcknowlegment.Information createFunctionalAcknowlegmentInformation() {
        return new FunctionalAcknowlegment.Information();
    }

    /**
     * Create a new FunctionalAcknowlegment.Transactions.Errors.Segment object.
     * 
     */
    public FunctionalAcknowlegment.Transactions.Errors.Segment createFunctionalAcknowlegmentTransactionsErrorsSegment() {
        // A new Segment has position 0, and its field list stays null until getField first creates
        // it.
        return new FunctionalAcknowlegment.Transactions.Errors.Segment();
    }

    /**
     * Create a new FunctionalAcknowlegment.Information.Origin object.
     * 
     */
    public FunctionalAcknowlegment.Information.Origin createFunctionalAcknowlegmentInformationOrigin() {
        return new FunctionalAcknowlegment.Information.Origin();
    }

    /**
     * Create a new FunctionalAcknowlegment.Transactions.Origin object.
     * 
     */
    public FunctionalAcknowlegment.Transactions.Origin createFunctionalAcknowlegmentTransactionsOrigin() {
        return new FunctionalAcknowlegment.Transactions.Origin();
    }

    /**
     * Create a new FunctionalAcknowlegment.Transactions.Errors object.
     * 
     */
    public FunctionalAcknowlegment.Transactions.Errors createFunctionalAcknowlegmentTransactionsErrors() {
        return new FunctionalAcknowlegment.Transactions.Errors();
    }

    /**
     * Create a new FunctionalAcknowlegment.Transactions.Errors.Segment.Field object.
     * 
     */
    public FunctionalAcknowlegment.Transactions.Errors.Segment.Field createFunctionalAcknowlegmentTransactionsErrorsSegmentField() {
        // In a new Field, compositePosition is a boxed Long and stays null, while the primitive
        // position defaults to 0.
        return new FunctionalAcknowlegment.Transactions.Errors.Segment.Field();
    }

    /**
     * Create a new FunctionalAcknowlegment.Transactions object.
     * 
     */
    public FunctionalAcknowlegment.Transactions createFunctionalAcknowlegmentTransactions() {
        return new FunctionalAcknowlegment.Transactions();
    }

    /**
     * Create a new FunctionalAcknowlegment object.
     * 
     */
    public FunctionalAcknowlegment createFunctionalAcknowlegment() {
        // The returned root has a null information, and getTransactions creates an empty list on
        // its first call.
        return new FunctionalAcknowlegment();
    }

}
