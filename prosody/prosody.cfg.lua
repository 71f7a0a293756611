-- Local XMPP server for SmartLink: loopback only, accounts kept in memory,
-- registration and the legacy jabber:iq:auth login that Smack 2.2.1 uses.
-- Start: prosody --config "$PWD/prosody/prosody.cfg.lua" -F
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
storage = "memory"
authentication = "internal_plain"
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
modules_enabled = { "roster", "saslauth", "legacyauth", "register", "presence", "message", "iq", "disco" }
modules_disabled = { "s2s", "offline" }
log = { info = "*console" }

VirtualHost "localhost"
