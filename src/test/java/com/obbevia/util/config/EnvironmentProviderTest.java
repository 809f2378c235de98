package com.obbevia.util.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class EnvironmentProviderTest {

  @Test
  void readsTheProcessEnvironment() {
    assertEquals(System.getenv("PATH"), EnvironmentProvider.getEnvProvider().getenv("PATH"));
    assertNull(EnvironmentProvider.getEnvProvider().getenv("NO_SUCH_VARIABLE_SET_HERE"));
  }

  @Test
  void aFakeProviderServesValuesPerThreadUntilCleared() throws Exception {
    EnvironmentProvider real = EnvironmentProvider.envProvider;
    FakeEnvironmentProvider fake = new FakeEnvironmentProvider();
    EnvironmentProvider.envProvider = fake;
    try {
      fake.setenv("SRCCLR_API_TOKEN", "secret");
      assertEquals("secret", EnvironmentProvider.getEnvProvider().getenv("SRCCLR_API_TOKEN"));
      assertNull(EnvironmentProvider.getEnvProvider().getenv("PATH"));

      AtomicReference<String> seenElsewhere = new AtomicReference<>("unset");
      Thread other = new Thread(() -> seenElsewhere.set(fake.getenv("SRCCLR_API_TOKEN")));
      other.start();
      other.join();
      assertNull(seenElsewhere.get());

      fake.clear();
      assertNull(EnvironmentProvider.getEnvProvider().getenv("SRCCLR_API_TOKEN"));
    } finally {
      EnvironmentProvider.envProvider = real;
    }
  }
}
