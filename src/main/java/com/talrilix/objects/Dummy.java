package com.talrilix.objects;

/**
 * Placeholder entity of the greenDAO schema (table of DummyDao). It holds only its row id.
 */
public class Dummy {

    private Long id;

    public Dummy() {
    }

    public Dummy(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
